/*
 * Runs the log screen through one sequence. An entry is appended to the log and the screen opens
 * showing it. The edit button turns the report field into multi-line text input, and a second
 * click turns it back to no input while the text stays. The clear button finishes the screen and
 * leaves log.txt at zero length.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputType;
import android.widget.EditText;

import com.selsavik.calendarwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the log screen shows log.txt, edit toggles editing, clear empties the log. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    @Test
    public void showsLogTogglesEditingAndClears() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarUtils.appendLog(1, "first\nsecond", app);
        h23_LogActivity activity = Robolectric.buildActivity(h23_LogActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.report);
        // The shown text ends with one newline more than was appended: the entry is stored with a
        // line end added, and the screen shows the file unchanged.
        assertEquals("first\nsecond\n", text.getText().toString());

        activity.findViewById(R.id.btnedit).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, text.getInputType());
        assertEquals("first\nsecond\n", text.getText().toString());
        activity.findViewById(R.id.btnedit).performClick();
        assertEquals(InputType.TYPE_NULL, text.getInputType());

        activity.findViewById(R.id.btnclear).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, app.getFileStreamPath("log.txt").length());
    }
}
