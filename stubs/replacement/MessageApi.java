/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): what the message tab asks
 * for (modules "OneStepRelationApi" and "AppApi": the user's one-step relations, the campus card's
 * pages) and the sending of private letters (module "ImApi"), which reach the recipient's phone
 * over the MQTT broker (mosquitto; the system property ixvaren.mqtt.host, default
 * tcp://127.0.0.1:1883), on the topic the app's IMService subscribes to.
 */
package replacement;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MessageApi implements ApiModule
{
    private final ApiState state;

    public MessageApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        JsonObject me = state.signedIn(r);
        int myId = me.get("id").getAsInt();
        switch (action)
        {
            case "getRelationList":
            {
                List<JsonObject> relations = new ArrayList<>();
                for (int id : state.relations.getOrDefault(myId, List.of()))
                {
                    relations.add(group(id, state.users.get(id)));
                }
                return relations;
            }
            case "retrieveZhengYuanYKTParam":
            {
                String card = r.base + "/ykt/" + me.get("code").getAsString();
                JsonObject param = new JsonObject();
                param.addProperty("pay_code_url", card + "/pay_code");
                param.addProperty("balance", card + "/balance");
                return param;
            }
            case "send":
            {
                int to = r.intParam("to_user_id");
                if (!state.users.containsKey(to))
                {
                    throw new ApiFailure(404, "用户不存在");
                }
                // A letter group for each pair of users.
                String pair = Math.min(myId, to) + "-" + Math.max(myId, to);
                JsonObject letter = group(state.letterGroups.computeIfAbsent(pair, k -> state.newId()), me);
                letter.addProperty("content", r.param("content"));
                letter.addProperty("ctime", System.currentTimeMillis());
                JsonObject message = new JsonObject();
                message.addProperty("type", "pl");
                message.add("data", letter);
                publish(to, message);
                return letter;
            }
            default:
                throw new ApiFailure(404, "没有这个接口：" + action);
        }
    }

    /** A message group as the app reads it: id, title and icon (a user's name and face). */
    private static JsonObject group(final int id, final JsonObject user)
    {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.add("title", user.get("user_name"));
        group.add("icon", user.get("face"));
        return group;
    }

    /** Publishes an instant message ({"type", "action", "data"}, as IMService reads it) to the user's topic. */
    public static void publish(final int userId, final JsonObject message) throws ApiFailure
    {
        try
        {
            MqttClient client = new MqttClient(System.getProperty("ixvaren.mqtt.host", "tcp://127.0.0.1:1883"),
                    MqttClient.generateClientId(), new MemoryPersistence());
            client.connect();
            client.publish("ixvaren/im/" + userId, message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            client.close();
        }
        catch (MqttException e)
        {
            throw new ApiFailure(500, "消息服务器不可用：" + e.getMessage());
        }
    }
}
