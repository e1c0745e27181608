/*
 * Writes a diagnostic block to the app log. It covers device and OS fields from Build, the CPU
 * ABIs reported by the linphone mediastream library, fixed app version and build values, and the
 * SDK version and branch strings read from app resources. It also logs the default locale and the
 * SIP account username, service URL and number from the injected AuthData. Each value is written
 * as its own info line.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import com.evrevia.olelo.R;

import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;
import kotlin.jvm.internal.Intrinsics;
import org.linphone.mediastream.Version;

public final class DeviceInfoDumper {
   public final Context context;
   public final AuthData userData;

   /**
    * Hilt supplies the application context and the account data; the Kotlin null checks throw at
    * once if either is null.
    */
   @Inject
   public DeviceInfoDumper(@ApplicationContext Context context, AuthData userData) {
      Intrinsics.checkNotNullParameter(context, "context");

      Intrinsics.checkNotNullParameter(userData, "userData");

      this.context = context;
      this.userData = userData;
   }

   public final void dump() {
      Logger.INSTANCE.info("==== Information dump ====");
      Logger.INSTANCE.info("DISPLAY NAME=%s", CallPendingIntents.getDisplayName(this.context));
      Logger.INSTANCE.info("DEVICE=%s", Build.DEVICE);
      Logger.INSTANCE.info("MODEL=%s", Build.MODEL);
      Logger.INSTANCE.info("MANUFACTURER=%s", Build.MANUFACTURER);
      Logger.INSTANCE.info("ANDROID SDK=%s", Build.VERSION.SDK_INT);
      StringBuilder builder = new StringBuilder();
      builder.append("ABIs=");
      String[] abis = Version.getCpuAbis();

      // Each ABI is followed by a comma and a space, and the substring below trims the last pair,
      // so two ABIs log as "ABIs=a, b".
      for (String abi : abis) {
         builder.append(abi);
         builder.append(", ");
      }

      Logger.INSTANCE.info(builder.substring(0, builder.length() - 2));
      Logger.INSTANCE.info("VERSION NAME=%s", "5.8.2311");
      Logger.INSTANCE.info("VERSION CODE=%s", 5224);
      Logger.INSTANCE.info("PACKAGE=%s", "com.example.voip");
      Logger.INSTANCE.info("BUILD TYPE=%s", "release");
      Logger.INSTANCE.info("SDK VERSION=%s", this.context.getString(R.string.linphone_sdk_version));
      Logger.INSTANCE.info("SDK BRANCH=%s", this.context.getString(R.string.linphone_sdk_branch));
      Logger.INSTANCE.info("Locale=%s", Locale.getDefault());
      Logger.INSTANCE.info("VersionName=%s", "5.8.2311");
      Logger.INSTANCE.info("VersionCode=%d", 5224);
      Logger.INSTANCE.info("SIP Account Username=%s", this.userData.getUsername());
      Logger.INSTANCE.info("SIP Service URL=%s", this.userData.getServiceUrl());
      Logger.INSTANCE.info("SIP Account DID=%s", this.userData.getPhoneNumber());
   }
}
