/*
 * Opens My profile after a login and edits the user's fields through EuroMaster.sEdit, which
 * edit() clicks once to enter edit mode and once more to save. The tests check the field order and
 * which fields take focus, form errors shown as toasts, and that a save reaches the contact record
 * of the right back end. A save the back end refuses must leave the stored user unchanged.
 */
package com.belledex.euromaster;

import android.widget.EditText;
import android.widget.ListView;

import com.belledex.euromaster.activities.EuroMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** The user's fields, edit mode, and a saved name reaching the Eloqua contact. */
    @Test
    public void savesAnEditedNameToEloqua() {
        EuroMaster main = openProfile("pablo.ruiz@example.com", "55667788C", "3456KLM");
        assertEquals("Pablo", row(main, 0).getText().toString());
        assertEquals("Ruiz Fernández", row(main, 1).getText().toString());
        assertEquals("pablo.ruiz@example.com", row(main, 2).getText().toString());
        assertEquals("55667788C", row(main, 3).getText().toString());
        // Outside edit mode, the fields cannot take focus.
        assertFalse(row(main, 0).isFocusable());

        edit();
        assertTrue(row(main, 0).isFocusable());
        // In edit mode the first name becomes editable, but row 3, the DNI, stays locked.
        assertFalse(row(main, 3).isFocusable());
        row(main, 0).setText("Pablito");
        edit();
        Screens.waitFor(() -> "Pablito".equals(pablo("firstName")));
        assertEquals(main.getString(R.string.success_message), ShadowToast.getTextOfLatestToast());
    }

    /** An empty first name or a bad email is refused with its message, and nothing is sent. */
    @Test
    public void refusesWrongData() {
        EuroMaster main = openProfile("pablo.ruiz@example.com", "55667788C", "3456KLM");
        edit();
        row(main, 0).setText("");
        edit();
        // An empty first name is refused with wrong_data; a bad email is then refused with
        // wrong_email.
        assertEquals(main.getString(R.string.wrong_data), ShadowToast.getTextOfLatestToast());
        row(main, 0).setText("Pablito");
        row(main, 2).setText("pablo.ruiz");
        edit();
        assertEquals(main.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
        Screens.settle();
        // After both refusals, the Eloqua contact still holds the old first name.
        assertEquals("Pablo", pablo("firstName"));
    }

    /** A save that Eloqua refuses is told as an error and not stored on the phone. */
    @Test
    public void refusedSaveIsNotStored() {
        EuroMaster main = openProfile("pablo.ruiz@example.com", "55667788C", "3456KLM");
        // Removing contact 1003 before the save makes Eloqua refuse it.
        Screens.remove("eloqua", "contacts", "id", "1003");
        edit();
        row(main, 0).setText("Pablito");
        edit();
        Screens.waitFor(() -> main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The user stored in EuroMaster.sPreference keeps the old first name after the failed
        // save.
        assertEquals("Pablo", EuroMaster.sPreference.getUser(main).getFirstName());
    }

    /** A Ceinor customer's saved name reaches Ceinor, and the favourite shop and token stay. */
    @Test
    public void savesAnEditedNameToCeinor() {
        EuroMaster main = openProfile("ana.lopez@example.com", "11223344B", "9012GHJ");
        edit();
        row(main, 0).setText("Anita");
        edit();
        Screens.waitFor(() -> "Anita".equals(ana("Nombre")));
        // Saving the name must not overwrite the favourite shop 310 or the token held at Ceinor.
        assertEquals("310", ana("IDTallerFavorito"));
        assertEquals(EuroMaster.sUser.getToken(), ana("Token"));
    }

    private static EuroMaster openProfile(String email, String dni, String plate) {
        EuroMaster main = Screens.logIn(email, dni, plate);
        Screens.tap(main, R.id.imageProfile);
        return main;
    }

    private static void edit() {
        EuroMaster.sEdit.performClick();
        Screens.settle();
    }

    private static EditText row(EuroMaster main, int index) {
        ListView list = main.findViewById(R.id.data);
        // Rows are reached by child position in the data ListView, so only rows laid out as its
        // children can be read.
        return list.getChildAt(index).findViewById(R.id.editName);
    }

    private static String pablo(String key) {
        return Screens.record("eloqua", "contacts", "id", "1003").get(key).getAsString();
    }

    private static String ana(String key) {
        return Screens.record("ceinor", "usuarios", "CIF", "11223344B").get(key).getAsString();
    }
}
