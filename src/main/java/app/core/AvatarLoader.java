package app.core;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.olelo.R;

/**
 * Fills an avatar layout (contact_picture and contact_initials) of the older screens: the
 * contact's photo when it has one, else the default picture with the initials of the name.
 */
public final class AvatarLoader {
    private AvatarLoader() {
    }

    public static void setAvatarForContact(Contact contact, View avatarLayout) {
        if (contact.getPhotoUri() == null) {
            setAvatarForName(contact.getDisplayName(), avatarLayout);
            return;
        }
        ImageView picture = avatarLayout.findViewById(R.id.contact_picture);
        picture.setImageURI(Uri.parse(contact.getPhotoUri()));
        TextView initials = avatarLayout.findViewById(R.id.contact_initials);
        if (initials != null) {
            initials.setVisibility(View.GONE);
        }
    }

    public static void setAvatarForName(String name, View avatarLayout) {
        ImageView picture = avatarLayout.findViewById(R.id.contact_picture);
        picture.setImageResource(R.drawable.avatar);
        TextView initials = avatarLayout.findViewById(R.id.contact_initials);
        if (initials != null) {
            String text = initialsOf(name);
            initials.setText(text);
            initials.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** "Ada Lovelace" gives "AL"; a name starting with a digit or '+' (a number) gives "". */
    public static String initialsOf(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && Character.isLetter(word.charAt(0)) && initials.length() < 2) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        return initials.toString();
    }
}
