/*
 * Plain data parsed from the bear withdraw answer: xiGuaExplainV3 wraps the list of tiles and a
 * gate total, and each tile carries its own balance, residue, level and gate fields.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The bear (2048 gate) withdraw tiles and the gates the user has passed.
 */
public class WithdrawConfigBearBean {
    public XiGuaExplainV3DTO xiGuaExplainV3;

    public static class XiGuaExplainV3DTO {
        public List<WithdrawConfigsDTO> withdrawConfigs;
        public int spTotalGate;

        public int getSpTotalGate() {
            return spTotalGate;
        }

        public static class WithdrawConfigsDTO {
            public int id;
            /**
             * The amount is kept as text, so it must be parsed before any arithmetic.
             */
            public String balance;
            public int residue;
            public int totalLevel;
            public boolean isSelected;
            public int spTotalGates;

            public int getSpTotalGates() {
                return spTotalGates;
            }
        }
    }
}
