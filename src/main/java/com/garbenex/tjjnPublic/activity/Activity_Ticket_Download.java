package com.garbenex.tjjnPublic.activity;

import android.app.Activity;

public class Activity_Ticket_Download extends Activity {
}
