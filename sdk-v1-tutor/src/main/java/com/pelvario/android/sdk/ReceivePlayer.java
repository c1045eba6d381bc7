package com.pelvario.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Pelvario App's reply to getPlayerUUIDFromApp (action
 * com.pelvario.android.sdk.ReceivePlayer, extra "player_uuid") and hands the player to the
 * Pelvario_SDK singleton.
 */
public class ReceivePlayer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getStringExtra gives null when the extra is missing, and that null is passed on to
		// setPlayerUUID.
		String player_uuid = intent.getStringExtra("player_uuid");
		Log.i("PelvarioSDK", "Player received from the Pelvario App: " + player_uuid);
		Pelvario_SDK.getPelvario_SDK().setPlayerUUID(player_uuid);
	}
}
