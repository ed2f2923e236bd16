/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "OrganizationApi"
 * module the app's OrganizationBiz calls (wee courses: paged search, creation), answered from
 * ApiState. Wee courses are organizations marked "wee_course"; joining is a membership.
 */
package replacement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OrganizationApi implements ApiModule
{
    /** Wee courses per page. */
    static final int PAGE_SIZE = 10;
    private final ApiState state;

    public OrganizationApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        switch (action)
        {
            case "searchWeeCourse":
            {
                // Newest first; a page holds the courses after last_id (0: from the newest).
                List<Integer> mine = state.memberships.getOrDefault(state.signedIn(r).get("id").getAsInt(), List.of());
                String key = r.params.getOrDefault("key", "");
                int lastId = r.intParam("last_id");
                boolean all = r.intParam("get_all") == 1;
                List<JsonObject> page = new ArrayList<>();
                List<JsonObject> orgs = new ArrayList<>(state.organizations.values());
                orgs.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
                for (JsonObject org : orgs)
                {
                    int id = org.get("id").getAsInt();
                    if (page.size() < PAGE_SIZE && org.has("wee_course") && (lastId == 0 || id < lastId)
                            && org.get("name").getAsString().contains(key) && (all || mine.contains(id)))
                    {
                        JsonObject course = org.deepCopy();
                        course.addProperty("state", mine.contains(id) ? 1 : 0);
                        page.add(course);
                    }
                }
                return page;
            }
            case "create":
            {
                JsonObject user = state.signedIn(r);
                if (!user.has("user_type") || user.get("user_type").getAsInt() != 1)
                {
                    throw new ApiFailure(403, "只有老师可以创建");
                }
                JsonObject org = state.addOrganization(state.newId(), r.param("name"));
                if (r.intParam("wee_course") == 1)
                {
                    org.addProperty("wee_course", true);
                }
                state.join(user.get("id").getAsInt(), org.get("id").getAsInt());
                JsonObject answer = org.deepCopy();
                answer.addProperty("state", 1);
                return answer;
            }
            default:
                throw new ApiFailure(404, "没有这个接口：OrganizationApi/" + action);
        }
    }
}
