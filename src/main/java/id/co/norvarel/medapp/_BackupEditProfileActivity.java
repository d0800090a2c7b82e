/*
 * Declares an empty activity with no layout, views or behaviour.
 */
package id.co.norvarel.medapp;

import androidx.appcompat.app.AppCompatActivity;

public class _BackupEditProfileActivity extends AppCompatActivity {}
