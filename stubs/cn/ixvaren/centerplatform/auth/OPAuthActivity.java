// Stand-in for the open platform's (OP) sign-in screen, which OPAuthService.auth starts by the
// action OPAuthService.ACTION_AUTH: the account typed in is signed in at the OP (the replacement
// server's OPApi), the auth info is kept through OPAuthService, and the screen answers RESULT_OK
// with it as "auth_info".
package cn.ixvaren.centerplatform.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;

import com.talnetec.ixvaren.api.biz.BaseBiz;

public class OPAuthActivity extends Activity
{
    private EditText etAccount;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 96, 48, 48);
        TextView title = new TextView(this);
        title.setText("统一身份认证");
        title.setTextSize(24);
        layout.addView(title);
        etAccount = new EditText(this);
        etAccount.setHint("账号");
        etAccount.setTag("account");
        layout.addView(etAccount);
        Button button = new Button(this);
        button.setText("登录");
        button.setTag("sign_in");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                signIn(etAccount.getText().toString().trim());
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    private void signIn(final String account)
    {
        final String clientId = getIntent().getStringExtra("client_id");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String token = BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("OPApi", "authorize"), null,
                            "account", account, "client_id", clientId).getAsJsonObject().get("access_token").getAsString();
                    final OPAuthInfo authInfo = new OPAuthInfo(token);
                    OPAuthService.saveAuthInfo(authInfo);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setResult(RESULT_OK, new Intent().putExtra(OPAuthService.EXTRA_AUTH_INFO, authInfo));
                            finish();
                        }
                    });
                }
                catch (final Exception e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(OPAuthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
