/*
 * Shows App.TT_badgeNumber in a badge TextView, capped at App.MAX_badgeNumber with a trailing
 * plus.
 */
package com.crystal.care;

import android.view.View;
import android.widget.TextView;

public class NotificationCounter {
    private TextView notificationNumber;

    public NotificationCounter(View view) {
        notificationNumber = view.findViewById(R.id.badge_counter);
    }

    public void increaseNumber() {

        // Zero or negative counts hide the badge with INVISIBLE, so it keeps its space in the
        // layout.
        if (App.TT_badgeNumber<1){
            notificationNumber.setVisibility(View.INVISIBLE);
        }else{

            // Only counts above the cap get the plus: if the cap were 99, 150 shows "99+" and 99
            // shows "99".
            if (App.TT_badgeNumber>App.MAX_badgeNumber) {
                notificationNumber.setVisibility(View.VISIBLE);
                notificationNumber.setText(String.valueOf(App.MAX_badgeNumber)+"+");
            }else {
                notificationNumber.setVisibility(View.VISIBLE);
                notificationNumber.setText(String.valueOf(App.TT_badgeNumber));
            }
        }

    }
}
