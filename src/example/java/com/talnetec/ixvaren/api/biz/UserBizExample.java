/*
 * Seeds a local ApiServer with two organizations and one user who joins both, then exchanges a
 * granted open-platform token for an access token through UserBiz. With that token it fetches the
 * user, caches the auth, looks up details by code, registers a push device, and shows the
 * BizFailure raised for an unknown code.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ApiServer;

/**
 * Signs a user in through UserBiz against the replacement API server and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBizExample {
    @Test
    public void signIn() throws Exception {
        ApiServer server = new ApiServer(0);
        // The static AppConfig.SERVER_HOST is pointed at the local server before any UserBiz call
        // is made.
        AppConfig.SERVER_HOST = server.getHost();
        server.state.addOrganization(2, "计算机学院");
        server.state.addOrganization(AppConfig.OFFICIAL_ORG_ID, "官方");
        int id = server.state.addUser("2024001", "张三", "123456").get("id").getAsInt();
        server.state.join(id, 2);
        // The official organization is joined second, yet the printout below labels the list
        // "official first", so the order shown comes from the server or the client, not from join
        // order.
        server.state.join(id, AppConfig.OFFICIAL_ORG_ID);
        System.out.println("server: " + server.getHost() + "; user 2024001 joined organizations 2, then " + AppConfig.OFFICIAL_ORG_ID);

        String token = UserBiz.accessToken(server.state.grantOpToken(id), "client").getAccessToken();
        User user = UserBiz.getUserInfo(token);
        System.out.print("signed in: " + user.getUserName() + ", organizations:");
        for (Organization org : user.getOrganizations()) {
            System.out.print(" " + org.getId());
        }
        System.out.println(" (official first)");

        // detail takes no token argument, so it is called only after the auth is cached here.
        App.cacheAuthInfo(new Auth(token, user), false);
        System.out.println("detail by code 2024001: id " + UserBiz.detail("2024001").getUser().getId());
        UserBiz.registerDevice(token, "xiaomi", "push-1", null);
        System.out.println("server's registered phones: " + server.state.phoneClients);
        // An unknown code is expected to surface as BizFailure; any other exception propagates and
        // fails the test.
        try {
            UserBiz.detail("nobody");
        } catch (BizFailure e) {
            System.out.println("detail by unknown code: BizFailure " + e.getMessage());
        }
        server.stop();
    }
}
