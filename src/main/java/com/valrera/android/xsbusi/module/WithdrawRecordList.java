package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of the withdraw record request. On failure only code and msg are set.
 */
public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
