/*
 * Replacement for the app's HTTP API server (AppConfig.SERVER_HOST + AppConfig.SERVER_PATH), which
 * cannot be had. It listens on this machine only and answers POST /api/<module>/<action> from its
 * in-memory state (ApiState) and what was sent, as {"code":0,"msg":"ok","data":...}, or with a
 * nonzero code and a message when it refuses. GET /files/<name> serves uploaded files.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=replacement.ApiServer [-Dixvaren.server.port=8090]
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer
{
    private static final String PATH = "/api/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final ApiState state = new ApiState();
    private final Map<String, ApiModule> modules = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;

    /** Starts listening on 127.0.0.1 at the port (0: any free one). */
    public ApiServer(final int port) throws IOException
    {
        // The modules of the API by the name the app's Biz classes send: each new module goes here.
        modules.put("UserApi", new UserApi(state));
        modules.put("TerminalApi", new TerminalApi(state));
        modules.put("OPApi", new OPApi(state));
        modules.put("VersionApi", new VersionApi(state));
        modules.put("TeachingApi", new TeachingApi(state));
        modules.put("StreamApi", new StreamApi(state));
        modules.put("LiveApi", new LiveApi(state));
        modules.put("OrganizationApi", new OrganizationApi(state));
        modules.put("OneStepRelationApi", new MessageApi(state));
        modules.put("AppApi", new MessageApi(state));
        modules.put("ImApi", new MessageApi(state));
        modules.put("ContactApi", new ContactApi(state));
        modules.put("OPAppApi", new OPAppApi(state));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::answer);
        http.createContext("/files/", this::file);
        http.setExecutor(executor);
        http.start();
        // The app reads the notice center as always having a title and a logo.
        state.noticeCenter.addProperty("title", "通知中心");
        state.noticeCenter.addProperty("logo", getHost() + "/files/notice_center.png");
    }

    /** http://127.0.0.1:port, the value for AppConfig.SERVER_HOST. */
    public String getHost()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        ((TeachingApi) modules.get("TeachingApi")).close();
        executor.shutdownNow();
    }

    private void answer(final HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        String[] parts = path.split("/");
        JsonObject answer = new JsonObject();
        try
        {
            ApiModule module = parts.length == 2 ? modules.get(parts[0]) : null;
            if (module == null)
            {
                throw new ApiFailure(404, "没有这个接口：" + path);
            }
            ApiRequest request = new ApiRequest(exchange);
            Object data;
            synchronized (state)
            {
                data = module.answer(parts[1], request);
            }
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            answer.add("data", GSON.toJsonTree(data));
        }
        catch (ApiFailure f)
        {
            answer.addProperty("code", f.code);
            answer.addProperty("msg", f.getMessage());
        }
        send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(final HttpExchange exchange) throws IOException
    {
        byte[] data;
        synchronized (state)
        {
            data = state.files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
    }

    private static void send(final HttpExchange exchange, final int status, final byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server with a small demo school, at the port ixvaren.server.port (8090). */
    public static void main(final String[] args) throws IOException
    {
        ApiServer server = new ApiServer(Integer.getInteger("ixvaren.server.port", 8090));
        ApiState s = server.state;
        synchronized (s)
        {
            s.addOrganization(1, "官方");  // AppConfig.OFFICIAL_ORG_ID
            s.addOrganization(2, "计算机学院");
            JsonObject user = s.addUser("2024001", "张三", "123456");
            s.join(user.get("id").getAsInt(), 2);
            s.join(user.get("id").getAsInt(), 1);
            int li = s.addUser("2024002", "李四", "123456").get("id").getAsInt();
            s.relations.put(user.get("id").getAsInt(), java.util.List.of(li));
            s.addStruct("cs", "计算机学院", "stu_by_class", null);
            s.addStruct("cs-1", "计科1班", "stu_by_class", "cs", user.get("id").getAsInt(), li);
            s.addOpApp("13fd10a4-f323-446a-885d-7133e78c153c", "课表", "教务处", server.getHost() + "/files/timetable.html", "2024-03-01 08:00:00");
            s.files.put("timetable.html", "<html><body><h3>课表</h3></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            s.addLiveRoom("数据结构", "计算机学院", true, user.get("id").getAsInt());
            s.addOrganization(s.newId(), "微课程：算法入门").addProperty("wee_course", true);
            s.files.put("user_agreement.html", "<html><body><h3>用户协议</h3><p>使用本应用即表示同意本协议。</p></body></html>"
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            System.out.println("API server at " + server.getHost() + PATH + "; user 2024001, open platform token "
                    + s.grantOpToken(user.get("id").getAsInt()));
        }
    }
}
