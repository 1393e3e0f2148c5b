/*
 * Plain data holder with public fields. A DfdrExplainV2 carries a level, a day count and a list of
 * WithdrawConfigsDTO entries, each holding a balance string, day and level counters, a type and a
 * selection flag.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigLoginBean {
    public DfdrExplainV2 dfdrExplainV2;

    public static class DfdrExplainV2 {
        public List<WithdrawConfigsDTO> withdrawConfigs;
        public int level;
        public int dayCount;
        public static class WithdrawConfigsDTO {
            public int id;
            public String balance;
            public int totalDdays;
            public int residue;
            public int daysUp;
            public int daysLogin;
            public int totalLevel;
            public int type;
            public boolean isSelected;

        }
    }
}
