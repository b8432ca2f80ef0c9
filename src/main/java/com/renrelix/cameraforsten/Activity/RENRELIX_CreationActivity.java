package com.renrelix.cameraforsten.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The creation list, which back and delete on the preview screen open. Its list is not part of
 * this project.
 */
public class RENRELIX_CreationActivity extends AppCompatActivity {
}
