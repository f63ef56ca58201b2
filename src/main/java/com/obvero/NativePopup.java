/*
 * Shows a native Android alert dialog on request from Unity and reports button presses back by
 * sending messages to a fixed Unity game object. ShowPopup moves to the UI thread, builds the
 * dialog with CreateDialog and adds a cancel button only when its label is non-empty.
 */
package com.obvero;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.unity3d.player.UnityPlayer;

//Callbacks sent to the Unity game object:
//OnOkAction -> when clicking Ok button
//OnCancelAction -> when clicking Cancel button

public class NativePopup
{

	static String gameObjectName = "NativePopupAndroidCallback";


	public static void ShowPopup(String title, String content, String okButton, String cancelButton)
	{
		UnityPlayer.currentActivity.runOnUiThread(() ->
				{
					AlertDialog.Builder builder = CreateDialog(title, content, okButton);
					// Closing the dialog without a button, such as with the back key, sends no
					// message, since only the button listeners call Unity.
					if(cancelButton != null && cancelButton.isEmpty() == false)
						builder.setNegativeButton(cancelButton, (dialog, id) ->
								{
									UnityPlayer.UnitySendMessage(gameObjectName, "OnCancelAction", "");
								});
					builder.show();
				});
		
		
	}
	
	private static AlertDialog.Builder CreateDialog(String title, String content, String okButton) {
		// context of UnityPlayer (Activity)
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper (UnityPlayer.currentActivity, android.R.style.Theme_Material_Light_Dialog));
		builder.setTitle(title);
		builder.setMessage(content);

		// OK/Yes path
		builder.setPositiveButton(okButton, (dialog, id) -> {
			UnityPlayer.UnitySendMessage(gameObjectName, "OnOkAction", "");
		});

		return builder;
	}
}
