/*
 * Defines the SDK's developer callbacks as empty methods, a success and a failure for each
 * asynchronous job, where each failure receives a description text.
 */
package com.pelvario.android.sdk;

import java.util.List;

/**
 * The answers of the SDK's asynchronous calls. Every callback does nothing here: a developer
 * overrides those it needs and hands the handler to setDeveloperHandler.
 */
public class PelvarioAsyncResponseHandler {

	public PelvarioAsyncResponseHandler() {
	}

	public void onSuccessContentApp() {
	}

	public void onFailureContentApp(String description) {
	}

	public void onSuccessGetPlayerByUUID() {
	}

	public void onFailureGetPlayerByUUID(String description) {
	}

	public void onSuccessCreateGameplay() {
	}

	public void onFailureCreateGameplay(String description) {
	}

	public void onSuccessCloseGameplay() {
	}

	public void onFailureCloseGameplay(String description) {
	}

	public void onSuccessVideoRawData() {
	}

	public void onFailureVideoRawData(String description) {
	}

	public void onSuccessEbookRawData() {
	}

	public void onFailureEbookRawData(String description) {
	}

	public void onSuccessGameRawData() {
	}

	/**
	 * The name ends in Rawdata, unlike onSuccessGameRawData, and an override has to match it
	 * exactly to be called.
	 */
	public void onFailureGameRawdata(String description) {
	}

	public void onSuccessNewPlayer() {
	}

	public void onFailureNewPlayer(String description) {
	}

	/**
	 * Receives the created player itself, not just a success signal.
	 */
	public void onSuccessNewAnonymousPlayer(Player player) {
	}

	public void onFailureNewAnonymousPlayer(String description) {
	}

	public void onSuccessPlayerList(List<Player> players) {
	}

	public void onFailurePlayerList(String description) {
	}

	public void onSuccessLogin() {
	}

	public void onFailureLogin(String description) {
	}

	public void onSuccessLogout() {
	}

	public void onFailureLogout(String description) {
	}
}
