/* Stand-in for the WeChat SDK's ConstantsAPI (billing): the pay command type. */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
