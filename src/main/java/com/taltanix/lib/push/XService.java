/*
 * Subclasses JCommonService without adding anything, so it inherits its behaviour unchanged.
 */
package com.taltanix.lib.push;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
