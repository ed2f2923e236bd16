/*
 * Wraps the server's ServiceApi actions for service accounts: listing and looking up services,
 * following and unfollowing, publishing and reading messages, listing service types, uploading
 * pictures and marking messages read. Each public method calls the inherited request or upload
 * helper with MODULE_SERVING, an action name and alternating key/value parameters. It then usually
 * decodes the returned JsonElement with Gson. The publish, keyword and message-reading calls all
 * share constructServingMessage, so TypeData values are read the same way everywhere.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.model.ServingType;
import com.talnetec.ixvaren.model.TypeData;
import com.talnetec.ixvaren.model.gson.TypeDataDeserializer;
import com.talnetec.ixvaren.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServingBiz extends BaseBiz {
    public final static String MODULE_SERVING = "ServiceApi";

    public static List<BaseModel> retrieveServings(int userId, boolean retrieveAll, int maxId, String servingName, int count, String serviceCompanyId,String is_class)
            throws BizFailure, ZYException {
        // The optional company id travels as an app-id header from buildeHeader, not as a
        // parameter. retrieveAll becomes 1 or 0, is_cloud is always 0, and a null is_class is sent
        // as an empty string, so for_type is always present.
        JsonElement jsonElement = request(MODULE_SERVING, "ReadServiceList", buildeHeader("app-id", serviceCompanyId), "user_id", userId,
                "all", retrieveAll ? 1 : 0, "max_id", maxId, "service_name",
                servingName, "count", count, "is_cloud", 0, "for_type", is_class == null ? "" : is_class);
        List<Serving> servings = new GsonBuilder().serializeNulls().create()
                .fromJson(jsonElement, new TypeToken<List<Serving>>() {
                }.getType());
        // Java generics are invariant, so a List<Serving> cannot be returned as List<BaseModel>;
        // the elements are copied into a new list of the wider type.
        List<BaseModel> servingPublishers = new ArrayList<BaseModel>();
        servingPublishers.addAll(servings);
        return servingPublishers;
    }

    public static Serving retrieveServingById(int serviceId) throws BizFailure,
            ZYException {
        JsonElement jsonElement = request(MODULE_SERVING, "GetServiceInfo", "service_id",
                serviceId);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, Serving.class);
    }
    
    public static ServingMessage subscribe(int serviceId, int userId)
            throws BizFailure, ZYException {
        // The response is turned back into JSON text so that org.json can pick out the
        // service_message field.
        String json = request(MODULE_SERVING, "DoFollow", "service_id", serviceId,
                "user_id", userId).toString();

        try {
            JSONObject subscribeOper = new JSONObject(json);     
            // getString yields that field's text, which Gson then parses as one ServingMessage. A
            // non-object response or a missing field raises JSONException, which reaches callers
            // as a plain BizFailure.
            return new Gson().fromJson(subscribeOper.getString("service_message"), ServingMessage.class);
        } catch (JSONException e) {
            throw new BizFailure();
        }
    }

    public static boolean unSubscribe(int serviceId, int userId)
            throws BizFailure, ZYException {
        // The result is read straight from the response element, so the server must answer with a
        // value Gson's getAsBoolean can convert, such as true.
        return request(MODULE_SERVING, "CancelFollow", "service_id", serviceId,
                "user_id", userId).getAsBoolean();
    }

    public static List<ServingMessage> publish(int serviceId,
                                               int servingCompanyId, String content, String attachments)
            throws BizFailure, ZYException {
        // attachments is passed through untouched as the pic parameter; the reply is decoded like
        // the other message lists.
        JsonElement jsonElement = request(MODULE_SERVING, "PublishInfo", "service_id",
                serviceId, "service_company_id", servingCompanyId, "content",
                content, "pic", attachments);
        return constructServingMessage(jsonElement);
    }

    public static List<ServingMessage> publishByKeyword(int serviceId,
                                                        int servingCompanyId, String content) throws BizFailure,
            ZYException {
        JsonElement jsonElement = request(MODULE_SERVING, "PublishKeyword", "service_id",
                serviceId, "service_company_id", servingCompanyId, "content",
                content);
        return constructServingMessage(jsonElement);
    }

    /**
     * @param serviceId    要查看的订阅号的id
     * @param maxId        -1 表示从最新一页开始
     */
    public static List<ServingMessage> retrieveMessages(int serviceId, int maxId)
            throws BizFailure, ZYException {
        final Integer count = 20;
        // With maxId of -1 the max_id key is left out; any other value, including 0, is sent as
        // max_id. The page size is fixed at 20.
        JsonElement jsonElement = maxId == -1 ?
                request(MODULE_SERVING, "GetServiceMessage", "service_id", serviceId, "count", count) :
                request(MODULE_SERVING, "GetServiceMessage", "service_id", serviceId, "max_id", maxId, "count", count);
        return constructServingMessage(jsonElement);
    }
    /**
     * 获取所有服务号类型
     */
    public static List<ServingType> getAllServingType()throws BizFailure, ZYException{
        JsonElement jsonElement = request(MODULE_SERVING, "readServiceTypeList");
        return new GsonBuilder().serializeNulls().create()
                .fromJson(jsonElement, new TypeToken<List<ServingType>>() {
                }.getType());
    }

    private static List<ServingMessage> constructServingMessage(
            JsonElement jsonElement) throws ZYException {

        // Registering TypeDataDeserializer makes Gson use it for every TypeData value nested in
        // the messages instead of plain field mapping.
        return new GsonBuilder()
                .registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
                .serializeNulls().create()
                .fromJson(jsonElement, new TypeToken<List<ServingMessage>>() {
                }.getType());
    }

    public static AddedAttachment uploadPic(File picFile) throws BizFailure, ZYException {
        String url = buildRequestUrl(MODULE_SERVING, "upload");
        // The picture is compressed with the application context and sent under the form field
        // pic. The result pairs the response's JSON text with the original file, not the
        // compressed bytes.
        JsonElement jsonElement = upload(url,
                new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), picFile), picFile.getName(), "pic"));
        return new AddedAttachment(jsonElement.toString(), picFile);
    }

    public static String uploadPicture(File picFile)
            throws BizFailure, ZYException {
        String url = buildRequestUrl(MODULE_SERVING, "upload");
        JsonElement jsonElement = upload(url,
                new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), picFile), picFile.getName(), "pic"));
        // toString returns the element's JSON text, so a string response keeps its surrounding
        // quotes.
        return jsonElement.toString();
    }

    public static void updateMessageReadState(String msgId) throws
            BizFailure, ZYException {
        // The response is discarded; callers learn of a failure only through the declared
        // exceptions.
        request(MODULE_SERVING, "updateReadStatus", "msg_id", msgId);
    }
}
