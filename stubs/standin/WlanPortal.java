// Stand-in for the campus WLAN portal (https://net.zju.edu.cn/include/auth_action.php, a form POST
// with action=login, username, password, ac_id, ...) and for the connectivity probe
// (http://generate_204.portal.example). The portal checks the WLAN accounts of standin-data.json and
// answers plain text: login_ok, or username_error, password_error, or E2532 when the same user logs
// in again within the retry interval. The probe answers 204 from a successful login until a logout,
// and before that redirects to the portal the way a captive portal does.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import standin.StandInServer.Reply;

public final class WlanPortal {
    private final Map<String, String> passwords = new HashMap<>();
    /** User -> time of the last successful login. */
    private final Map<String, Long> lastLogin = new HashMap<>();
    private long retryInterval = 5000;
    private boolean online;

    WlanPortal(JSONObject data) {
        for (JSONObject account : AcademicApi.objects(data.optJSONArray("wlan"))) {
            passwords.put(account.optString("username"), account.optString("password"));
        }
    }

    /** How soon after a successful login the same user is refused with E2532 (5 seconds unless set). */
    public synchronized void setRetryInterval(long millis) {
        retryInterval = millis;
    }

    /** Ends the connection's session: the probe no longer answers 204. */
    public synchronized void logout() {
        online = false;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    synchronized Reply handle(String method, String host, String path, String body) {
        if (host.equals("generate_204.portal.example")) {
            if (online) return new Reply(204, null, null);
            Reply redirect = new Reply(302, "text/html; charset=utf-8", "<html><body>Log in to the campus network</body></html>");
            redirect.location = "https://net.zju.edu.cn/srun_portal_phone.php?url=http://www.zju.edu.cn/&ac_id=3";
            return redirect;
        }
        if (!"POST".equals(method) || !"/include/auth_action.php".equals(path)) return Reply.text(404, "Not found");
        Map<String, String> form = StandInServer.fields(body, true);
        if (!"login".equals(form.get("action"))) return Reply.text(200, "action_error");
        String user = form.get("username");
        if (user == null || !passwords.containsKey(user)) return Reply.text(200, "login_error#username_error");
        if (!passwords.get(user).equals(form.get("password"))) return Reply.text(200, "login_error#password_error");
        long now = System.currentTimeMillis();
        Long last = lastLogin.get(user);
        if (last != null && now - last < retryInterval) {
            return Reply.text(200, "login_error#E2532: The two authentication interval cannot be less than "
                    + retryInterval / 1000 + " seconds");
        }
        lastLogin.put(user, now);
        online = true;
        return Reply.text(200, "login_ok," + user);
    }
}
