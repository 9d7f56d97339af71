package im.autobot.cheche.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class WXEntryActivity extends AppCompatActivity implements com.tencent.b.b.h.b {
    private com.tencent.b.b.h.a api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        api = com.tencent.b.b.h.d.a(this, "YOUR_WECHAT_APP_ID");
        // Only the launching intent goes through api.a with this activity as callback; later
        // intents reach onNewIntent and handleIntent reads them directly.
        api.a(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

    }
    private void handleIntent(Intent intent) {

        com.tencent.b.b.f.c.a resp = new com.tencent.b.b.f.c.a(intent.getExtras());

        int result = resp.a;

        System.out.println("-----wx-"+resp.a);
    }


    @Override
    public void a(com.tencent.b.b.d.a req) {
        System.out.println("-----onReq-"+req.b);


    }


    @Override
    public void a(com.tencent.b.b.d.b resp) {
        int result = resp.a;
        String str;
        // Codes -4, -2 and 0 get their own labels; any other code takes the default, so str is
        // always set before printing.
        switch(result) {
            case -4: str="发送被拒绝";
                break;
            case -2:str="发送被取消";
                break;
            case 0:str="发送成功";
                break;
            default:str="发送返回";
        }
        System.out.println("-----wx-result:"+str);

    }
}
