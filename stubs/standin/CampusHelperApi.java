// Stand-in for the campus helper API (https://m.zjuqsc.com/api/v2/): GET jw/validate (undergraduate
// academic web system) and jw_grs/validate (graduate one) with stuid, pwd, type (zju_passport or
// jwb) and from. It checks the student against the academic stand-in's accounts and answers
// {"cli_cookie":"k=v;k2=v2","msg":...} with cookies made for a new session, or an empty cli_cookie
// and the reason in msg.
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer.Reply;

public final class CampusHelperApi {
    private final AcademicApi accounts;
    private final SecureRandom random = new SecureRandom();
    /** Session cookie value -> student id. */
    private final Map<String, String> sessions = new HashMap<>();

    CampusHelperApi(AcademicApi accounts) {
        this.accounts = accounts;
    }

    /** The student a session cookie value was made for, or null. */
    public synchronized String studentOf(String session) {
        return sessions.get(session);
    }

    synchronized Reply handle(String method, String path, String query) {
        boolean graduate = "/api/v2/jw_grs/validate".equals(path);
        if (!"GET".equals(method) || !graduate && !"/api/v2/jw/validate".equals(path)) {
            return Reply.text(404, "Not found");
        }
        Map<String, String> fields = StandInServer.fields(query, false);
        String student = fields.containsKey("stuid") ? fields.get("stuid") : "";
        String message;
        if (AcademicApi.isGraduate(student) != graduate) {
            message = graduate ? "Not a graduate student id" : "Not an undergraduate student id";
        } else if (!accounts.checkPassword(student, fields.get("pwd"), !"jwb".equals(fields.get("type")))) {
            message = "Wrong student id or password";
        } else {
            String session = String.format("%016x", random.nextLong());
            sessions.put(session, student);
            return Reply.json(AcademicApi.obj("cli_cookie", "session_id=" + session + ";student_id=" + student, "msg", "ok"));
        }
        return Reply.json(AcademicApi.obj("cli_cookie", "", "msg", message));
    }
}
