/*
 * An empty subclass; all its behaviour comes from ServiceActivity.
 */
package com.solmeza.mfqq.personal_center;

import com.solmeza.mfqq.service.ServiceActivity;

public class OwnActivity extends ServiceActivity {
}
