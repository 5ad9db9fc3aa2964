/*
 * Shows a full-width dialog fragment anchored to the bottom of the screen, with an icon, title and
 * description, a close button and a help link. setContent must be called before the view is
 * created, because onViewCreated copies the stored values into the views once and later calls do
 * not refresh them. The help link dismisses the dialog and opens HelpActivity with a page name and
 * an address as extras.
 */
package yyc.xk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ad.mediation.R;
import yyc.xk.activity.HelpActivity;

public class components_info_dialog extends DialogFragment{
    TextView titleView,descriptionView,helpButton;
    ImageView iconView,closeButton;
    String titleText,descriptionText;
    int iconRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_components_info, container, false);
    }

    @Override
    public void onStart() {
        // By onStart the dialog and its window exist; MATCH_PARENT width with BOTTOM gravity makes
        // the dialog span the screen width along the bottom edge.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();//获取对话框当前的参数值
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity= Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton=(ImageView) view.findViewById(R.id.closebtn);
        iconView=(ImageView) view.findViewById(R.id.ic_icon_view);
        titleView=(TextView)view.findViewById(R.id.scname);
        descriptionView=(TextView)view.findViewById(R.id.sc_description);
        helpButton=(TextView)view.findViewById(R.id.sc_help);

        // Values never set through setContent arrive here as null text and icon resource 0.
        iconView.setImageResource(iconRes);
        titleView.setText(titleText);
        descriptionView.setText(descriptionText);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent=new Intent();
                intent.setClass(getActivity(),HelpActivity.class);
                intent.putExtra("name","添加小组件教程");
                intent.putExtra("uri","http://help.wallpaper.example/components_help/index.html");

                startActivity(intent);
            }
        });
    }

    /**
     * Only stores the values; the views read them in onViewCreated.
     */
    public void setContent(String title,String description,int res){
        titleText=title;
        descriptionText=description;
        iconRes=res;
    }
}
