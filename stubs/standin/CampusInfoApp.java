// Stand-in for the campus info web app (https://app.zjuqsc.com/index/app/?stuid=...&ver=...): answers
// the info centre's HTML page for the student in the query, with the student id shown, a link per
// utility the app's JS bridge opens (qsctool.startNativeActivity(key)) and a script config object
// that carries debug:false, as the web app's page does. Other paths get 404.
package standin;

import java.util.Map;

import standin.StandInServer.Reply;

final class CampusInfoApp {
    private static final String[][] UTILITIES = {{"MailActivity", "Campus mail"}, {"VpnActivity", "Campus VPN"},
            {"ExerciseActivity", "Exercise records"}, {"HealthTestActivity", "Fitness test results"}, {"MapActivity", "Campus map"}};

    private CampusInfoApp() {
    }

    static Reply handle(String method, String path, String query) {
        if (!"GET".equals(method) || !"/index/app/".equals(path)) return Reply.text(404, "Not found");
        Map<String, String> fields = StandInServer.fields(query, false);
        String student = escape(fields.getOrDefault("stuid", ""));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Info centre</title>\n<script>var config = {stuid:\"")
                .append(student).append("\",ver:\"").append(escape(fields.getOrDefault("ver", ""))).append("\",debug:false};</script>\n</head><body><h1>Info centre for ")
                .append(student).append("</h1><ul>\n");
        for (String[] utility : UTILITIES) {
            html.append("<li><a href=\"javascript:qsctool.startNativeActivity('").append(utility[0]).append("')\">")
                    .append(utility[1]).append("</a></li>\n");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>\n").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
