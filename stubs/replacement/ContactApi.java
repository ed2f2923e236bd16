/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "ContactApi" module
 * the contacts browse (ContactBiz), answered from ApiState's structs, organizations and follows.
 */
package replacement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactApi implements ApiModule
{
    private static final String ORG = "org-";
    private final ApiState state;

    public ContactApi(final ApiState state)
    {
        this.state = state;
    }

    /**
     * getNode(find_type, struct_id): the structs and people under a struct. With no find_type it is
     * the follow circle: the organizations joined and the people followed, then an organization's
     * members. A find_type of "my_..." lists at the top only the structs the user is in.
     */
    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        if (!action.equals("getNode"))
        {
            throw new ApiFailure(404, "没有这个接口：ContactApi/" + action);
        }
        int me = state.signedIn(r).get("id").getAsInt();
        String findType = r.params.get("find_type");
        String structId = r.params.get("struct_id");
        List<JsonObject> structs = new ArrayList<>();
        List<Integer> userIds = new ArrayList<>();
        if (findType == null && structId == null)
        {
            for (int orgId : state.memberships.getOrDefault(me, List.of()))
            {
                JsonObject struct = new JsonObject();
                struct.addProperty("id", ORG + orgId);
                struct.add("name", state.organizations.get(orgId).get("name"));
                structs.add(struct);
            }
            userIds.addAll(state.follows.getOrDefault(me, List.of()));
        }
        else if (structId != null && structId.startsWith(ORG))
        {
            int orgId = Integer.parseInt(structId.substring(ORG.length()));
            for (Map.Entry<Integer, List<Integer>> e : state.memberships.entrySet())
            {
                if (e.getValue().contains(orgId) && e.getKey() != me)
                {
                    userIds.add(e.getKey());
                }
            }
        }
        else
        {
            for (JsonObject struct : state.structs.values())
            {
                String id = struct.get("id").getAsString();
                boolean under = structId == null ? struct.get("parent_id").isJsonNull() && struct.get("find_type").getAsString().equals(findType)
                        : !struct.get("parent_id").isJsonNull() && struct.get("parent_id").getAsString().equals(structId);
                if (under && !(structId == null && findType.startsWith("my_") && !state.structMembers.get(id).contains(me)))
                {
                    structs.add(struct);
                }
            }
            if (structId != null)
            {
                userIds.addAll(state.structMembers.getOrDefault(structId, List.of()));
                userIds.remove(Integer.valueOf(me));
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (int id : userIds)
        {
            users.add(state.users.get(id));
        }
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("structs", structs);
        node.put("users", users);
        return node;
    }
}
