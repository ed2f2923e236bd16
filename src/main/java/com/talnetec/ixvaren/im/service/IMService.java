/*
 * Holds one MQTT subscription per service instance and turns each incoming JSON message into a
 * local store update plus an EventBus event. onStartCommand launches connect once, connect
 * registers the listener that feeds onMessage, and onMessage picks the model class and DAO by type
 * and hands both to store. onDestroy disconnects the client on another thread.
 */
package com.talnetec.ixvaren.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.local.data.ClassroomDao;
import com.talnetec.ixvaren.local.data.JsonTableDao;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.model.Classroom;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * The signed-in user's instant messages. Started after sign-in and by the main screen, stopped at
 * logout and forced close. It subscribes to the user's topic "ixvaren/im/<user id>" at the MQTT
 * broker (AppConfig.MQTT_HOST). Each message is {"type", "action", "data"}: type pl, serving,
 * meeting, classroom, notice or relation, data the group (or notice) with its latest message, and
 * action exit (pl), delete (meeting, classroom) or params (serving, classroom: only the group's
 * parameters changed). It is stored with its DAO, counted as new unless it only changes or removes
 * a group, and posted as the matching event.
 */
public class IMService extends Service {
    private static final String TAG = "IMService";
    private final Gson gson = new Gson();
    private MqttClient client;
    /**
     * Set before the connect thread starts, so later start commands to the same instance do not
     * open a second connection.
     */
    private boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a signed-in user nothing happens and started stays false, so a later start
        // command can still connect.
        if (!started && App.getCurrentUser() != null) {
            started = true;
            // The id is read here, on the main thread, so the thread uses the user who was signed
            // in at this start.
            final int userId = App.getCurrentUser().getId();
            // Connecting is network work, which Android does not allow on the main thread, and
            // MqttClient.connect blocks until it is done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(userId);
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after killing it; the new instance
        // has started false and connects again.
        return START_STICKY;
    }

    private synchronized void connect(int userId) {
        try {
            // The nanoTime suffix makes each connection's client id distinct, since an MQTT broker
            // drops an existing session that shares a client id. MemoryPersistence keeps in-flight
            // state only in memory.
            client = new MqttClient(AppConfig.MQTT_HOST, "ixvaren-" + userId + "-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            // QoS 1 is at-least-once delivery, so the same message can arrive more than once.
            client.subscribe("ixvaren/im/" + userId, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        onMessage(JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
                    } catch (RuntimeException e) {
                        App.Logger.e(TAG, "bad message", e);
                    }
                }
            });
        } catch (MqttException e) {
            App.Logger.e(TAG, "connect failed", e);
        }
    }

    private void onMessage(JsonObject message) {
        String type = message.get("type").getAsString();
        // A missing action becomes "", which matches none of exit, delete or params.
        String action = message.has("action") ? message.get("action").getAsString() : "";
        JsonElement data = message.get("data");
        // Only serving and classroom use params, and it keeps their count unchanged.
        boolean params = action.equals("params");
        switch (type) {
            case "pl": {
                PLMessage msg = gson.fromJson(data, PLMessage.class);
                boolean exit = action.equals("exit");
                // An exit removes the group's row. The event is posted either way, with
                // EXIT_PL_GROUP marking the exit.
                store(PLMsgGroupDao.getInstance(), msg, exit, false);
                post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(msg, exit ? ExtraAction.EXIT_PL_GROUP : null));
                break;
            }
            case "serving": {
                Serving serving = gson.fromJson(data, Serving.class);
                // A serving that is no longer subscribed is removed rather than stored.
                store(ServingDao.getInstance(), serving, !serving.isSubscribed(), params);
                post(new InsertOrUpdateServingAndServingMessageEvent(serving, params));
                break;
            }
            case "meeting": {
                Meeting meeting = gson.fromJson(data, Meeting.class);
                boolean delete = action.equals("delete");
                store(MeetingDao.getInstance(), meeting, delete, false);
                post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, delete ? ExtraAction.DELETE_MEETING : null));
                break;
            }
            case "classroom": {
                Classroom classroom = gson.fromJson(data, Classroom.class);
                boolean delete = action.equals("delete");
                // A deleted or unsubscribed classroom is removed, but only a delete puts
                // DELETE_CLASSROOM on the event.
                store(ClassroomDao.getInstance(), classroom, delete || !classroom.isSubscribed(), params);
                post(new InsertOrUpdateClassroomAndClassroomMessageEvent(classroom, delete ? ExtraAction.DELETE_CLASSROOM : null, params));
                break;
            }
            case "notice": {
                NoticeCenterMessage ncm = gson.fromJson(data, NoticeCenterMessage.class);
                // Notices go straight to their DAO with no count update.
                NoticeCenterMessageDao.getInstance().insertOrUpdate(ncm);
                post(new InsertOrUpdateNoticeCenterMessageEvent(ncm));
                break;
            }
            case "relation": {
                OneStepRelation relation = gson.fromJson(data, OneStepRelation.class);
                // Relations are never removed here, and each one adds one to the count.
                store(OneStepRelationDao.getInstance(), relation, false, false);
                post(new InsertOrUpdateOneStepRelationAndMessageEvent(relation));
                break;
            }
            default:
                // Unknown types are only logged; nothing is stored or posted.
                App.Logger.e(TAG, "unknown message type " + type);
        }
    }

    /**
     * Removes the group, or stores it with its new count: the cached count, one more when a
     * message arrived.
     */
    private <T extends MessageGroup> void store(JsonTableDao<T> dao, T group, boolean remove, boolean paramsOnly) {
        if (remove) {
            dao.delete(group.getId());
            return;
        }
        T cached = dao.get(group.getId());
        // Example: a cached count of 2 becomes 3 for a new message and stays 2 for a params-only
        // change. With no cached row, a new message gives 1.
        int count = cached == null ? 0 : cached.getNewMessageCount();
        group.setNewMessageCount(paramsOnly ? count : count + 1);
        dao.insertOrUpdate(group);
    }

    private void post(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        final MqttClient c = client;
        if (c != null) {
            // Disconnect also waits on the network, so it runs off the main thread; close then
            // frees the client.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        c.disconnect();
                        c.close();
                    } catch (MqttException e) {
                        App.Logger.e(TAG, "disconnect failed", e);
                    }
                }
            }).start();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
