/*
 * Shows the single user's profile in a wall cell. bind reads the one User row from the session and
 * turns the birthdate and the sex code into display strings. It then passes each value, with its
 * text view and its wrapping FrameLayout, to displayTextElement. A profile row is shown only when
 * its value is non-empty and is collapsed otherwise, so missing fields take no space. The edit
 * icon is handed out by getEditView for the caller to wire up.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;

/**
 * Simple ViewHolder extension class to hold references to inflated layouts.
 * It shows the user profile.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final ImageView editView;
    private TextView nameTextView;
    private TextView lastnameTextView;
    private TextView mailTextView;
    private TextView birthdayTextView;
    private TextView sexTextView;
    private TextView provinceTextView;

    private FrameLayout nameView;
    private FrameLayout lastnameView;
    private FrameLayout mailView;
    private FrameLayout birthdayView;
    private FrameLayout sexView;
    private FrameLayout provinceView;
    private final DaoSession daoSession;

    public UserViewHolder(View view) {
        super(view);
        // Each profile field has a FrameLayout container that is shown or hidden and a TextView
        // inside it that carries the value.
        nameView = (FrameLayout) view.findViewById(R.id.view_name);
        lastnameView = (FrameLayout) view.findViewById(R.id.view_surname);
        mailView = (FrameLayout) view.findViewById(R.id.view_mail);
        birthdayView = (FrameLayout) view.findViewById(R.id.view_birthdate);
        sexView = (FrameLayout) view.findViewById(R.id.view_sex);
        provinceView = (FrameLayout) view.findViewById(R.id.view_province);
        nameTextView = (TextView) view.findViewById(R.id.name_user_textview);
        lastnameTextView = (TextView) view.findViewById(R.id.surname_user_textview);
        mailTextView = (TextView) view.findViewById(R.id.mail_user_textview);
        birthdayTextView = (TextView) view.findViewById(R.id.birthdate_user_textview);
        sexTextView = (TextView) view.findViewById(R.id.sex_user_textview);
        provinceTextView = (TextView) view.findViewById(R.id.province_user_textview);
        editView = (ImageView) itemView.findViewById(R.id.edit_cell_treatment);
        this.context = view.getContext();
        // The cast requires the application to be an AppDelegate; the session it returns is the
        // one bind queries.
        daoSession = ((AppDelegate) context.getApplicationContext()).getSession();
    }

    public void bind() {

        // Create User profile view
        User user = daoSession.getUserDao().queryBuilder().unique();
        // Name, surname, province and email pass through unchanged; a null or empty value
        // collapses its row.
        displayTextElement(user.getName(), nameTextView, nameView);
        displayTextElement(user.getSurname(), lastnameTextView, lastnameView);
        displayTextElement(user.getProvince(), provinceTextView, provinceView);
        displayTextElement(user.getEmail(), mailTextView, mailView);
        String birthDay = null;
        // The birthdate is formatted with Tools.formatDate only when present; a null date leaves
        // birthDay null, which hides the birthdate row.
        if (user.getBirthdate() != null) {
            birthDay = Tools.formatDate(context, user.getBirthdate());
        }
        displayTextElement(birthDay, birthdayTextView, birthdayView);

        // 1 = female, 2 = male
        String sex = null;
        // A null sex code, or any code other than 1 or 2, leaves sex null and hides the row; for
        // example, a stored 0 shows nothing.
        if (user.getSex() != null && user.getSex().intValue() == 1) {
            sex = context.getResources().getString(R.string.female);
        } else if (user.getSex() != null && user.getSex().intValue() == 2) {
            sex = context.getResources().getString(R.string.male);
        }
        displayTextElement(sex, sexTextView, sexView);
    }

    private void displayTextElement(String element, TextView textViewElement, FrameLayout viewElement) {
        // An element counts as present only when it is non-null and not the empty string, so
        // whitespace-only text is still shown.
        if (element != null && !element.equals("")) {
            textViewElement.setText(element);
            viewElement.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden row takes no layout space.
            viewElement.setVisibility(View.GONE);
        }
    }

    public View getEditView() {
        return editView;
    }
}
