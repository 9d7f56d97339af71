/*
 * Receives WeChat SDK callbacks: onCreate builds the API object and passes it the launching
 * intent, which the SDK dispatches to onReq or onResp. onResp maps the response's error code to a
 * label, prints it and closes the activity. Later intents go to the private handleIntent, which
 * reads the extras as a send-message response and only prints its error code.
 */
package im.autobot.cheche.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This path skips api.handleIntent, so onResp is not called and the activity is not
        // finished here.
        handleIntent(intent);

    }
    private void handleIntent(Intent intent) {

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp(intent.getExtras());

        int result = resp.errCode;

        System.out.println("-----wx-"+resp.errCode);
    }


    @Override
    public void onReq(BaseReq req) {
        System.out.println("-----onReq-"+req.openId);


    }


    @Override
    public void onResp(BaseResp resp) {
        int result = resp.errCode;
        String str;
        // ERR_AUTH_DENIED, ERR_USER_CANCEL and ERR_OK get their own labels; any other code takes the default, so str is
        // always set before printing.
        switch(result) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: str="发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:str="发送被取消";
                break;
            case BaseResp.ErrCode.ERR_OK:str="发送成功";
                break;
            default:str="发送返回";
        }
        System.out.println("-----wx-result:"+str);
        // The activity closes after a response is reported; onReq prints the open ID but leaves it
        // open.
        finish();

    }
}
