package stub.server;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the stand-in server (stubs/), started in-process. */
@SuppressWarnings("unchecked")
public class StandInServerTest {
    StandInServer server;

    @Before
    public void start() throws IOException {
        server = new StandInServer(0, "stubs/data/standin.json").start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void playerApiChecksCredentialsAndExpiryAndFiltersByCategory() throws IOException {
        Map<String, Object> wrong = (Map<String, Object>) call("/player_api.php", "username=demo&password=nope", null, 200);
        assertEquals(0L, ((Map<String, Object>) wrong.get("user_info")).get("auth"));

        Map<String, Object> lapsed = (Map<String, Object>) call("/player_api.php",
                "username=lapsed&password=lapsed123&action=get_live_streams", null, 200);
        assertEquals("Expired", ((Map<String, Object>) lapsed.get("user_info")).get("status"));

        List<Map<String, Object>> sports = (List<Map<String, Object>>) call("/player_api.php",
                "username=demo&password=demo123&action=get_live_streams&category_id=2", null, 200);
        assertEquals(2, sports.size());
        assertEquals("Sport Live", sports.get(0).get("name"));
    }

    @Test
    public void portalPagesChannelsForAHandshakeTokenAndRefusesOthers() throws IOException {
        String portal = "/stalker_portal/server/load.php?type=";
        Map<String, Object> hello = (Map<String, Object>) call(portal + "stb&action=handshake", null, null, 200);
        String token = (String) ((Map<String, Object>) hello.get("js")).get("token");

        Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) call(
                portal + "itv&action=get_ordered_list&genre=*&p=2", null, token, 200)).get("js");
        assertEquals(6L, page.get("total_items"));
        List<Map<String, Object>> channels = (List<Map<String, Object>>) page.get("data");
        assertEquals(3, channels.size());
        assertEquals("Goal TV", channels.get(0).get("name"));

        call(portal + "itv&action=get_genres", null, "not-a-token", 403);
    }

    /** GET (or POST when a form is given) and the parsed JSON answer; checks the status code. */
    Object call(String path, String form, String token, int expectedCode) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestProperty("Cookie", "mac=00%3A1A%3A79%3A00%3A00%3A01");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(expectedCode, c.getResponseCode());
        if (expectedCode != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return StandInServer.Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
