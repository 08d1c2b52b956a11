/*
 * Redeems an activation code, typed or pasted by the user, for VIP status. The exchange button
 * rejects blank input and asks for confirmation. It then starts networkTaskCode on a new thread,
 * which builds the URL from MainActivity.DOMAIN and calls codeExchange. codeExchange sends the
 * user id and the trimmed code as AES-encrypted JSON. On code 0 it marks the stored user as VIP
 * with the returned date, saves it under the Hawk key "user", and posts an UpdateUserEvent. The
 * hosting activity is cast to ExChangeActivity to show and close progress.
 */
package com.yh.sharecircle.ui.home.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.event.UpdateUserEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.activity.ExChangeActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeExchangeFragment extends Fragment implements View.OnClickListener {

    private TextView btn_exchange;
    private EditText acode_text;
    private TextView btn_paste;
    /**
     * Bound to the looper of the thread that creates the fragment; onBefore posts the progress
     * call through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are wired in initView; initData does nothing, so no request is sent until the
        // user confirms an exchange.
        View view = inflater.inflate(R.layout.fragment_code_exchange, container, false);
        initView(inflater, view);
        initData();
        return view;
    }

    private void initData() {

    }

    private void initView(LayoutInflater inflater, View view) {
        btn_exchange = view.findViewById(R.id.btn_exchange);
        btn_exchange.setOnClickListener(this);
        acode_text= view.findViewById(R.id.acode_text);
        btn_paste= view.findViewById(R.id.btn_paste);
        btn_paste.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //粘贴
            case R.id.btn_paste:
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard's current text replaces the field's content rather than being
                // appended to it.
                acode_text.setText(cmb.getText());//设置内容到editText
                break;

            //兑换
            case R.id.btn_exchange:
                // Blank or whitespace-only input only shows a toast, and the same trimmed text is
                // what codeExchange later sends.
                if(acode_text.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(),"请输入激活码",Toast.LENGTH_SHORT).show();
                }else {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.温馨提示)).setMessage("您确定要兑换吗？")
                            .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request starts only after confirmation. The code is read
                                    // from the field again when the thread runs, so the field's
                                    // content at that moment is what gets sent.
                                    new Thread(networkTaskCode).start();
                                }
                            }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

                break;

        }
    }
    /**
     * The body has uId from UserUtils and cardNumber from the trimmed field. It is encrypted and
     * posted as the single form field "data"; the callbacks handle progress, the toasts and the
     * stored user update.
     */
    public void codeExchange(String path){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("cardNumber",acode_text.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "REPLACE_ME_KEY_A", "REPLACE_ME_KEY_B");
        OkHttpUtils
                .post()
                .addParams("data",data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onBefore(Request request, int id) {
                                 super.onBefore(request, id);
                                 handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         // Skipped when the fragment has no activity by the time
                                         // the posted call runs.
                                         if (getActivity() != null) ((ExChangeActivity) getActivity()).setProgress();
                                     }
                                 });
                             }

                             @Override
                             public void onAfter(int id) {
                                 super.onAfter(id);
                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                // A detached fragment gets neither the progress close nor the
                                // toast, because both need getActivity.
                                if (getActivity() == null) return;
                                ((ExChangeActivity) getActivity()).setCloseProgress();
                                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                            }

                             @Override
                             public void onResponse(String response, int id) {
                                 // Once the screen is left, the redeemed VIP is still stored; only
                                 // its progress is gone and the toasts show on the app's context.
                                 if (getActivity() != null) ((ExChangeActivity) getActivity()).setCloseProgress();
                                 try {
                                     // Decrypt failure or malformed JSON lands in the catch below,
                                     // which only prints the trace, so no toast is shown for it.
                                     JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "REPLACE_ME_KEY_A", "REPLACE_ME_KEY_B"));
                                     int code = jsonObject.getInt("code");
                                     System.out.println("code:" + code);
                                     if (code == 0) {
                                         JSONObject json_data = jsonObject.getJSONObject("data");
                                         // The success toast is shown before the date is read; if
                                         // data lacks "date", the JSONException skips the save and
                                         // the event below.
                                         Toast.makeText(AppUtils.getAppContext(),"兑换成功",Toast.LENGTH_SHORT).show();
                                         UserModel userModel = new UserModel();
                                         // The stored user is loaded, changed and written back;
                                         // the UserModel created just above is replaced by it at
                                         // once.
                                         userModel = UserUtils.getUserInfo();
                                         userModel.setIs_vip("1");
                                         userModel.setMu_vip_date(json_data.getString("date"));
                                         // The updated user is saved under the same "user" key, so
                                         // the next call to UserUtils.getUserInfo is expected to
                                         // see the VIP flag.
                                         Hawk.put("user",userModel);
                                         // Tells subscribers that VIP status changed, so screens
                                         // showing the user can refresh.
                                         EventBus.getDefault().post(new UpdateUserEvent(UpdateUserEvent.VIP));
                                     } else {
                                         Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         }
                );
    }
    Runnable networkTaskCode = new Runnable() {
        @Override
        public void run() {
            getDnsCode();
        }
    };
    /**
     * MainActivity.DOMAIN is read at call time. The URL is HOST_HTTP + domain + HOST_PORT +
     * "/api/exchange/exVipCard".
     */
    private void getDnsCode() {
        String curDomain=MainActivity.DOMAIN;
        codeExchange(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/exchange/exVipCard");
    }
}
