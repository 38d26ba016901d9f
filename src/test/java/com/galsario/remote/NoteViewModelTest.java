package com.galsario.remote;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.bean.SosTemplate;
import com.galsario.remote.bean.SosTemplateSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// SOS invitation templates: the account's templates are loaded, and one is created, edited and deleted.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteViewModelTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Test
    public void createsEditsAndDeletesAnInvitationTemplate() throws Exception {
        BraravikClient client = ann.client();
        NoteViewModel model = new NoteViewModel();
        SosTemplateSet set = SignedIn.settle(model.fetchNotes(client)).data;
        assertEquals(0, set.templates.size());
        assertEquals(5, set.remainingCustomizations);

        SosTemplate created = SignedIn.settle(model.createNote(client, "Helpdesk", "Join my session", "Use the code")).data;
        assertEquals("Helpdesk", created.name);
        assertEquals(4, model.getNotesData().getValue().data.remainingCustomizations);

        SosTemplate edited = SignedIn.settle(model.updateNote(client, created.id, "Support", "Join my session", "Use the code")).data;
        assertEquals("Support", edited.name);
        assertEquals("Support", model.getNotesData().getValue().data.templates.get(0).name);

        SignedIn.settle(model.deleteNote(client, created.id));
        assertEquals(0, model.getNotesData().getValue().data.templates.size());
        assertEquals(0, SignedIn.settle(model.fetchNotes(client)).data.templates.size());
    }
}
