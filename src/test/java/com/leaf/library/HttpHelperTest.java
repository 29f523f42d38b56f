/*
 * Checks HttpHelper against an echo server that answers each request with its method, query, a few
 * headers and body, and sets a session cookie. One test sends a GET, a form POST, a JSON POST and
 * a multipart upload with the same config, compares each echo, and then reads the cookie back from
 * the helper. The other test checks that bean parameters take their @Column name, or else the
 * field name, behind a prefix.
 */
package com.leaf.library;

import static com.leaf.library.TestSupport.base;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leaf.library.download.domain.DownloadBasicDomain;
import com.leaf.library.http.HttpHelper;
import com.leaf.library.http.TRequestConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Answers with what it saw: method and query, the charset and X-Token headers, content type and encoding, body.
        server = TestSupport.serve(exchange -> {
            String seen;
            try {
                // The echo lists the method and raw query; then, after a newline, the charset,
                // X-Token, Content-Type and Content-Encoding headers; then, after another newline,
                // the body read as UTF-8.
                seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n"
                        + exchange.getRequestHeaders().getFirst("charset") + " " + exchange.getRequestHeaders().getFirst("X-Token")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Encoding") + "\n"
                        + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            } catch (Exception e) {
                // A read failure is sent back as text, so it shows up in the failing assertion.
                seen = e.toString();
            }
            exchange.getResponseHeaders().add("Set-Cookie", "session=s42; Path=/");
            exchange.getResponseHeaders().add("charset", "UTF-8");
            TestSupport.reply(exchange, 200, seen.getBytes(UTF_8));
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsCarryTheirParametersBodyAndHeadersAndKeepTheCookie() throws Exception {
        HttpHelper http = HttpHelper.getInstance();
        TRequestConfig config = new TRequestConfig();
        config.getHeaders().put("X-Token", "t1");
        String url = base(server) + "/api";

        // The non-ASCII value is percent-encoded as UTF-8 and the unpaired trailing "odd" is left
        // out. The request carries a charset header of UTF-8 and the X-Token from the config, and
        // a GET has no content type.
        assertEquals("GET city=%E6%9D%AD%E5%B7%9E&page=2\nUTF-8 t1 null null\n",
                http.executeRequest(http.createGetRequest(url, HttpHelper.createParams("city", "杭州", "page", "2", "odd"), config)));
        // Form values are percent-encoded as UTF-8 in the body, and the content type names that
        // charset.
        assertEquals("POST null\nUTF-8 t1 application/x-www-form-urlencoded; charset=UTF-8 null\na=1&b=%E4%BA%8C",
                http.executeRequest(HttpHelper.createPostRequest(url, HttpHelper.createParams("a", "1", "b", "二"), config)));
        assertEquals("POST null\nUTF-8 t1 application/json; charset=UTF-8 null\n{\"city\":\"海宁\"}",
                http.executeRequest(HttpHelper.createPostRequest(url, HttpHelper.createJsonParams("city", "海宁"), config)));

        File file = tmp.newFile("up.txt");
        Files.write(file.toPath(), "file body".getBytes(UTF_8));
        // The boundary is generated, so the echo is checked by its prefix and by the parts it
        // contains.
        String multipart = http.executeRequest(HttpHelper.createPostFileRequest(url, HttpHelper.createParams("note", "备注"),
                Collections.singletonMap("upload", file), config));
        assertTrue(multipart, multipart.startsWith("POST null\nUTF-8 t1 multipart/form-data; boundary="));
        assertTrue(multipart, multipart.contains("name=\"note\"") && multipart.contains("备注"));
        assertTrue(multipart, multipart.contains("name=\"upload\"; filename=\"up.txt\"") && multipart.contains("file body"));

        // The server's Set-Cookie is kept and found by name through a static lookup.
        assertEquals("s42", HttpHelper.findCookieByName("session").getValue());
    }

    @Test
    public void beanParametersAreNamedByTheirColumnOrElseTheirField() {
        List<String> names = new ArrayList<String>();
        // type is sent as pid, its @Column name; blockCount was never set and is sent as 0.
        for (NameValuePair pair : HttpHelper.getParamFromBean(new DownloadBasicDomain("http://x/a", "/d/", "pdf"), "p_")) {
            names.add(pair.getName() + "=" + pair.getValue());
        }
        assertTrue(names.toString(), names.contains("p_url=http://x/a") && names.contains("p_pid=pdf") && names.contains("p_blockCount=0"));
        // No pair may have an empty name behind the prefix.
        assertTrue(names.toString(), !names.contains("p_") && names.stream().noneMatch(n -> n.startsWith("p_=")));
    }
}
