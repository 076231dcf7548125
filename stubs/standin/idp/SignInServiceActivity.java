/*
 * Stand-in for an organization's identity provider (the single sign-on service the app sends its users to, a
 * web page in a browser): a plain sign-in page opened for <server>/sp/startSSO?target=<app link>&idpid=..&orgid=...
 * It checks the typed email and password with the server stand-in (a LOGIN request on its own connection, as the
 * provider the server trusts) and answers through the app's scheme: it opens <target>&user_id=<id>&token=<token>.
 */
package standin.idp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SignInServiceActivity extends Activity {
    public EditText email;
    public EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Single sign-on: " + getIntent().getData().getQueryParameter("idpid"));
        email = new EditText(this);
        email.setHint("Email");
        password = new EditText(this);
        password.setHint("Password");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(email.getText().toString(), password.getText().toString()));
        message = new TextView(this);
        page.addView(title);
        page.addView(email);
        page.addView(password);
        page.addView(signIn);
        page.addView(message);
        setContentView(page);
    }

    private void signIn(String user, String pass) {
        Uri request = getIntent().getData();
        new Thread(() -> {
            JSONObject reply;
            try (Socket socket = new Socket(request.getHost(), request.getPort())) {
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(new JSONObject().put("id", "idp").put("name", "LOGIN").put("args", new JSONObject()
                        .put("type", "local_user").put("email", user).put("password", pass)) + "\n");
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8));
                do {
                    reply = new JSONObject(in.readLine());
                } while (!"response".equals(reply.optString("kind")));
            } catch (Exception e) {
                reply = null;
            }
            final JSONObject answer = reply;
            runOnUiThread(() -> answer(request, answer));
        }, "idp-sign-in").start();
    }

    private void answer(Uri request, JSONObject reply) {
        if (reply == null || !"SUCCESS".equals(reply.optString("status"))) {
            message.setText(reply == null ? "The service is not reachable." : "Sign-in failed: " + reply.optString("message"));
            return;
        }
        JSONObject data = reply.optJSONObject("data");
        String target = request.getQueryParameter("target");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target + "&user_id=" + Uri.encode(data.optString("user_id"))
                + "&token=" + Uri.encode(data.optString("access_token")))));
        finish();
    }
}
