package com.ixraria.locationtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixraria.database.DbHelper;
import com.ixraria.pojo.UserDetailsPojo;
import com.ixraria.utility.AppLog;
import com.ixraria.utility.Utility;

/**
 * <h5>class FirstScreen</h5> <h1>FirstScreen Class</h1> <h2><b>This activity
 * shows welcome screen and form to enter details.</b></h2>
 * <p>
 *
 */
public class FirstScreen extends Activity {

    Button button_continue;
    EditText editText_username, editText_reg_no;
    DbHelper dbhelper;
    UserDetailsPojo userDetailsPojo;

    /**
     * <h3>Function: onCreate()</h3>
     * <p>
     * <b>Details: initiate the corresponding class object when class object is
     * created. The form is prefilled with the user stored in the database.</b>
     * </p>
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.firstscreen);

        dbhelper = new DbHelper(this);
        userDetailsPojo = new UserDetailsPojo();
        // The device id is set once here and reused for every insert from this screen.
        userDetailsPojo.setDeviceid(Utility.getDeviceId(this));

        // reference link with corresponding Object
        editText_username = findViewById(R.id.edittext_username);
        editText_reg_no = findViewById(R.id.edittext_reg_no);
        button_continue = findViewById(R.id.button_continue);

        try {

            button_continue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    continue_Click();

                }
            });
        } catch (Exception e) {
            AppLog.writeLog("First Screen\n" + e, false);
        }

        // The stored user is "name,regno". Fields are prefilled only when it splits into exactly
        // two parts, so a name containing a comma leaves both empty.
        String user = dbhelper.getUser();

        if (user != null) {
            String[] userParts = user.split(",");
            if (userParts.length == 2) {
                editText_username.setText(userParts[0]);
                editText_reg_no.setText(userParts[1]);
            }
        }

    }

    /**
     * <h3>Function: Method continue_Click()</h3>
     * <p>
     * <b>Details: It is called when user clicks the continue button and uses the
     * UserDetailsPojo object to store details. If the details are valid the
     * SecondScreen Activity will be opened </b>
     * </p>
     */

    private void continue_Click() {
        try {
            // Two blank log lines separate this attempt from earlier log output.
            AppLog.writeLog("\n", false);
            AppLog.writeLog("\n", false);

            if (editText_username.getText().toString().trim().length() > 0
                    && editText_reg_no.getText().toString().trim().length() > 0) {
                // check whether Registration number length is 10 or not
                if (editText_reg_no.getText().toString().trim().length() == 10) {
                    userDetailsPojo.setUsername(editText_username.getText().toString().trim());
                    userDetailsPojo.setVeh_reg_no(editText_reg_no.getText().toString().trim());
                    // The user row is written before moving on. This screen stays on the back
                    // stack.
                    dbhelper.insertUserDetails(userDetailsPojo);
                    Intent intent = new Intent(this, SecondScreen.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Vehicle Number", Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getApplicationContext(), "Please Enter Details", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            AppLog.writeLog("click listner exception" + e, false);
        }

    }
}
