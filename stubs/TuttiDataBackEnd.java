/*
 * A stand-in for the TuttiData back end, which this project doesn't have. It takes the SDK's
 * reports on the address that src/main/AndroidManifest.xml names (TUTTIDATA_URL), recomputes each
 * report's sign from its own fields and the app's key as HttpUtil.buildSign does, prints the report
 * on one line with whether its sign matched, and answers with a JSON result; a report whose sign
 * does not match is refused.
 * Run from the project's folder: java stubs/TuttiDataBackEnd.java <appKey>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TuttiDataBackEnd {
    public static void main(String[] args) throws Exception {
        String appKey = args[0];
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
        Matcher setting = Pattern.compile("\"TUTTIDATA_URL\"\\s+android:value=\"([^\"]+)\"")
                .matcher(Files.readString(Path.of("src/main/AndroidManifest.xml")));
        if (!setting.find()) {
            throw new IllegalStateException("the manifest names no TUTTIDATA_URL");
        }
        URI url = URI.create(setting.group(1));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            boolean matched;
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> report = (Map<String, Object>) new Json(body).value();
                matched = sign(report, appKey).equals(report.get("sign"));
            } catch (Exception e) {
                matched = false;
            }
            out.println((matched ? "sign matched: " : "sign refused: ") + body);
            byte[] answer = ("{\"code\":" + (matched ? 0 : 1) + ",\"signMatched\":" + matched + "}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(matched ? 200 : 403, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        out.println("TuttiData back end on " + url);
    }

    /** As HttpUtil.buildSign: the first and last four characters of the md5 of the formatted fields. */
    static String sign(Map<String, Object> report, String appKey) throws Exception {
        String text = String.format("appId=%s&channelId=%s&userId=%s&accountType=%s&postTime=%s&appSecret=%s",
                report.get("appId"), report.get("channelId"), report.get("userId"),
                report.get("accountType"), report.get("postTime"), appKey);
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        return md5.substring(0, 4) + md5.substring(28);
    }

    /** Just the JSON that the reports hold: objects, strings, and numbers, true, false and null as their text. */
    static class Json {
        final String text;
        int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            if (text.charAt(at) == '"') {
                return string();
            }
            if (text.charAt(at) == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                skipSpace();
                if (text.charAt(at) == '}') {
                    at++;
                    return object;
                }
                char next;
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    if (text.charAt(at++) != ':') {
                        throw new IllegalArgumentException("':' expected at " + at);
                    }
                    object.put(key, value());
                    skipSpace();
                } while ((next = text.charAt(at++)) == ',');
                if (next != '}') {
                    throw new IllegalArgumentException("'}' expected at " + at);
                }
                return object;
            }
            int start = at;
            while (at < text.length() && ",} \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word;
        }

        String string() {
            if (text.charAt(at++) != '"') {
                throw new IllegalArgumentException("'\"' expected at " + at);
            }
            StringBuilder string = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    int escape = "btnfr".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if (escape >= 0) {
                        c = "\b\t\n\f\r".charAt(escape);
                    }
                }
                string.append(c);
            }
            return string.toString();
        }

        void skipSpace() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
