package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterPermission;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.PermissionConstant;
import com.teltevo.tallerbike.dialog.user.DialogChangePassword;
import com.teltevo.tallerbike.model.company.User;

/**
 * The signed-in user's profile: name, e-mail, which permissions the user holds, and the change of
 * the own password (DialogChangePassword closes this screen once the password is changed) and the
 * own signature (SignatureActivity).
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_name, tv_email;
    private Button btn_change_password;
    private RecyclerView rv_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);
        btn_change_password = findViewById(R.id.btn_change_password);
        rv_permission = findViewById(R.id.rv_permission);

        User user = GlobalContext.getInstance().getUser_2();
        tv_name.setText(user.getName());
        tv_email.setText(user.getEmail());
        rv_permission.setLayoutManager(new LinearLayoutManager(this));
        rv_permission.setAdapter(new AdapterPermission(PermissionConstant.getPermission(this), this));
        btn_change_password.setOnClickListener(this);
        findViewById(R.id.btn_signature).setOnClickListener(v -> startActivity(new Intent(this, SignatureActivity.class)));
    }

    @Override
    public void onClick(View v) {
        DialogChangePassword.newInstance().show(getSupportFragmentManager(), "DialogChangePassword");
    }

    public void finishActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
