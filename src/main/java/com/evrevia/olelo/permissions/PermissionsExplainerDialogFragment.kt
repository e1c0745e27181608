/*
 * Shows a bottom sheet that lists only the permissions the app still needs and has not been
 * granted. When the dialog is created it is locked open, so the button is the only way to close
 * it. Each permission row is shown when its permission appears in
 * ActivityTracker.requiredPermissions() and its check reports it as missing. Pressing the button
 * first notifies the host activity, if that activity implements OnButtonClick, and then dismisses
 * the sheet.
 */
package com.evrevia.olelo.permissions

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.ActivityTracker
import app.core.CallPendingIntents
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R

class PermissionsExplainerDialogFragment : BottomSheetDialogFragment() {

    /**
     * The host activity implements this to learn that the user pressed the button; the fragment
     * calls it just before dismissing itself.
     */
    interface OnButtonClick {
        fun onButtonClick()
    }

    /**
     * Skipping the collapsed state keeps the sheet from resting at its peek height. Making it
     * neither hideable nor draggable stops the user from swiping it away.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val behavior = (dialog as BottomSheetDialog).behavior
        behavior.skipCollapsed = true
        behavior.isHideable = false
        behavior.isDraggable = false
        isCancelable = false // Prevent dismissal by clicking outside or back
        behavior.state = BottomSheetBehavior.STATE_EXPANDED // Force expanded state

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val context = requireContext()

        // Each flag below is true only when its permission is both in this list and not yet
        // granted, so a permission the app never requests has no row.
        val permissions = ActivityTracker.requiredPermissions()

        val localInflater = LayoutInflater.from(context)

        val view = localInflater.inflate(R.layout.dialog_permissions_explainer, container, false)

        val button = view.findViewById<MaterialButton>(R.id.btn_get_started)!!
        button.setOnClickListener { onGetStartedClick(it) }

        val showNotifications = permissions.contains(Manifest.permission.POST_NOTIFICATIONS) && !ActivityTracker.hasNotificationPermission(context)

        // One phone row covers two permissions. For example, if READ_PHONE_STATE is granted but
        // READ_PHONE_NUMBERS is listed and missing, the row is still shown.
        val showPhoneState = (permissions.contains(Manifest.permission.READ_PHONE_STATE) && !ActivityTracker.hasPhoneStatePermission(context)) || (permissions.contains(
            Manifest.permission.READ_PHONE_NUMBERS
        ) && !CallPendingIntents.hasPhoneNumbersPermission(context))

        val showMicrophone = permissions.contains(Manifest.permission.RECORD_AUDIO) && !ActivityTracker.hasMicrophonePermission(context)

        var showBluetooth = permissions.contains(Manifest.permission.BLUETOOTH_CONNECT) && !ActivityTracker.hasBluetoothPermission(context)

        val microphone = view.findViewById<View>(R.id.microphone)!!
        microphone.visibility = if (showMicrophone) View.VISIBLE else View.GONE

        val phone = view.findViewById<View>(R.id.phone)!!
        phone.visibility = if (showPhoneState) View.VISIBLE else View.GONE

        val notifications = view.findViewById<View>(R.id.notifications)!!
        notifications.visibility = if (showNotifications) View.VISIBLE else View.GONE

        val bluetooth = view.findViewById<View>(R.id.bluetooth)!!
        bluetooth.visibility = if (showBluetooth) View.VISIBLE else View.GONE

        return view
    }

    /**
     * If the activity does not implement OnButtonClick, the sheet is dismissed without any
     * callback.
     */
    private fun onGetStartedClick(view: View) {
        if (activity is OnButtonClick) {
            val listener = activity as OnButtonClick
            listener.onButtonClick()
        }

        dismiss()
    }

    companion object {

        fun newInstance(): PermissionsExplainerDialogFragment {
            return PermissionsExplainerDialogFragment()
        }
    }
}
