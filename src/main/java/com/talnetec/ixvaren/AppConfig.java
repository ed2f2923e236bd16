package com.talnetec.ixvaren;

public class AppConfig {
    /**
     * The API server, from the system property ixvaren.server.host; it points at this machine
     * (the replacement server in stubs/replacement listens there).
     */
    public static String SERVER_HOST = System.getProperty("ixvaren.server.host", "http://127.0.0.1:8090");
    public static final String SERVER_PATH = "/api/";
    /**
     * The user agreement page the welcome screen shows, served by the API server.
     */
    public static String USER_AGREEMENT_URL = SERVER_HOST + "/files/user_agreement.html";
    /**
     * The official organization, listed first among a user's organizations.
     */
    public static final int OFFICIAL_ORG_ID = 1;
    /**
     * The MQTT broker (the live rooms' interaction, the instant messages), from the system property
     * ixvaren.mqtt.host; it points at this machine (mosquitto).
     */
    public static String MQTT_HOST = System.getProperty("ixvaren.mqtt.host", "tcp://127.0.0.1:1883");
}
