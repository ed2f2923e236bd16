/*
 * Listens to one live room over MQTT and turns each arriving message into an event for the screen.
 * connect and disconnect queue their work on one background thread, so a disconnect runs only
 * after an earlier connect has finished, and both use the client that connect built.
 * messageArrived parses each payload from JSON and posts it unless the sender is the signed-in
 * user.
 */
package com.talnetec.ixvaren.ui.home.app.live.util;

import android.content.Context;

import com.google.gson.Gson;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.ixvaren.model.LiveInteractionMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives a live room's interaction messages from the MQTT broker (AppConfig.MQTT_HOST, topic
 * TOPIC_PREFIX + room id) and posts each one from another user as LiveInteractionMsgArrivedEvent;
 * the user's own come back through the publish events.
 */
public class LiveMqttHelper implements MqttCallback {
    public static final String TOPIC_PREFIX = "ixvaren/live_room/";
    private static final String TAG = "LiveMqttHelper";
    private Context context;
    private int roomId;
    private MqttClient client;
    /**
     * Connecting and disconnecting go off the main thread, in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public LiveMqttHelper(Context context, int roomId) {
        this.context = context;
        this.roomId = roomId;
    }

    public void connect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The client id joins the room id with a random UUID, so two devices or two
                    // screens in the same room do not clash on the broker.
                    client = new MqttClient(AppConfig.MQTT_HOST, "live-" + roomId + "-" + UUID.randomUUID(),
                            new MemoryPersistence());
                    // The callback is set before connecting, so no message on the subscribed topic
                    // can arrive while it is missing.
                    client.setCallback(LiveMqttHelper.this);
                    client.connect();
                    // QoS 1 means the broker delivers each message at least once, so a message may
                    // arrive twice.
                    client.subscribe(TOPIC_PREFIX + roomId, 1);
                } catch (MqttException e) {
                    App.Logger.e(TAG, "connect " + AppConfig.MQTT_HOST, e);
                }
            }
        });
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null && client.isConnected()) {
                        client.disconnect();
                    }
                    if (client != null) {
                        client.close();
                    }
                } catch (MqttException e) {
                    App.Logger.e(TAG, "disconnect", e);
                }
            }
        });
        // After shutdown the executor takes no new work, so calling connect on this helper after
        // disconnect throws RejectedExecutionException; work already queued still runs.
        executor.shutdown();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        LiveInteractionMessage msg = new Gson().fromJson(new String(message.getPayload(), StandardCharsets.UTF_8),
                LiveInteractionMessage.class);
        // With no signed-in user every message is posted; otherwise the user's own messages are
        // dropped here.
        if (App.getCurrentUser() == null || msg.getUid() != App.getCurrentUser().getId()) {
            EventBus.getDefault().post(new LiveInteractionMsgArrivedEvent(msg));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        App.Logger.e(TAG, "connection lost", cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
