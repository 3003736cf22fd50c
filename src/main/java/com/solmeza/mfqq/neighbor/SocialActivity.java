/*
 * Subclasses ServiceActivity unchanged; the list screens launch it with a fragment class in the
 * extras.
 */
package com.solmeza.mfqq.neighbor;

import com.solmeza.mfqq.service.ServiceActivity;

@SuppressWarnings("unused")
public class SocialActivity extends ServiceActivity {
}//end of class
