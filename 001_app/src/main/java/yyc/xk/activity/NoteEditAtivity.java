/*
 * Edits the text shown by two note home-screen widgets, stored in the "note" preferences under
 * "text1" for type "small" and "text2" for any other type. The activity sets no layout of its own.
 * Each onResume reads the "type" extra from the latest intent and opens a bottom dialog preloaded
 * with the saved text. Confirming saves the text and refreshes the matching widget, and every way
 * of closing the dialog finishes the activity.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import ad.mediation.R;
import yyc.xk.receiver.Note;
import yyc.xk.receiver.SmallNote;

/**
 * 编辑 / 查看自定义笔记
 * 功能：编辑 Note 和 SmallNote 桌面控件显示的自定义内容。
 */
public class NoteEditAtivity extends Activity {
    EditText noteEditText;
    /**
     * "small" selects text1 and SmallNote; any other value selects text2 and Note.
     */
    String noteType = "";
    Dialog editDialog;

    /**
     * Builds a bottom dialog that edits one of two saved notes. Every way out (cancel, confirm,
     * dismiss) finishes the activity. The dialog of an earlier resume is closed first.
     */
    private void showEditDialog() {
        if (editDialog != null) {
            // The old listener is removed before dismissing, so closing the previous dialog
            // doesn't finish the activity that is about to show a new one.
            editDialog.setOnDismissListener(null);
            editDialog.dismiss();
        }
        final Dialog dialog = new Dialog(NoteEditAtivity.this, R.style.BottomDialog);
        editDialog = dialog;
        View contentView = View.inflate(NoteEditAtivity.this, R.layout.edit_text, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//使用window对象，设置Dialog的出现位置
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //弹出软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        //获取编辑输入框
        noteEditText = (EditText) contentView.findViewById(R.id.text);
//初始化文本数据
        if (noteType.equals("small")) {
            SharedPreferences noteData = getSharedPreferences("note", MODE_PRIVATE);
            String noteText = noteData.getString("text1", "");
            noteEditText.setText(noteText);
        } else {
            SharedPreferences noteData = getSharedPreferences("note", MODE_PRIVATE);
            String noteText = noteData.getString("text2", "");
            noteEditText.setText(noteText);
        }
        noteEditText.setSelection(noteEditText.getText().length());//让光标再最后
        //取消按钮
        ImageButton exit = (ImageButton) contentView.findViewById(R.id.ex);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageButton ok = (ImageButton) contentView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when confirm is pressed, and an empty field is saved as an
                // empty string.
                String text = noteEditText.getText().toString();
                if (noteType.equals("small")) {
                    SharedPreferences noteData = getSharedPreferences("note", MODE_PRIVATE);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    noteData.edit().putString("text1", text).apply();
                    //更新widget
                    new SmallNote().updateSmallNote();
                } else {
                    SharedPreferences noteData = getSharedPreferences("note", MODE_PRIVATE);
                    noteData.edit().putString("text2", text).apply();
                    //更新widget
                    new Note().updateNote();
                }
                dialog.dismiss();
            }
        });
        // Cancel, confirm and back all end in dismiss, so this one listener closes the activity in
        // every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the first intent and its
        // old "type".
        setIntent(intent);//更换意图事件
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        noteType = intent.getStringExtra("type");
        showEditDialog();
    }
}
