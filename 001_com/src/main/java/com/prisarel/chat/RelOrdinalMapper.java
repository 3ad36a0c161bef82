package com.prisarel.chat;

import com.massivecraft.factions.Rel;

class RelOrdinalMapper {
    private static int[] reservedCodes;

    static {
        RelOrdinalMap.initCodes();
        RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel = new int[Rel.values().length];

        Label_0144: {
            leader: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.LEADER.ordinal()] = RelOrdinalMap.codes[0];
                } catch (NoSuchFieldError e) {
                    break leader;
                }

                "".length();

                if (StringDecoder.decodeOffset1212B("", (byte) 105, 70).length() == -ChatStringDecoder.decodeShift127("",
                        (byte) 105, 67).length()) {
                    break Label_0144;
                }
            }

            officer: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.OFFICER.ordinal()] = RelOrdinalMap.codes[1];
                } catch (NoSuchFieldError e) {
                    break officer;
                }

                "".length();

                if (-StringDecoder13.decodeShift127("", (byte) 105, 65).length() >= 0) {
                    break Label_0144;
                }
            }

            member: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.MEMBER.ordinal()] = RelOrdinalMap.codes[2];
                } catch (NoSuchFieldError e) {
                    break member;
                }

                "".length();

                if (LegacyStringDecoder.decodeMidAlt("", (byte) 105, 68).length() <= 0) {
                    break Label_0144;
                }
            }

            recruit: {
                try {
                    RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[Rel.RECRUIT.ordinal()] = RelOrdinalMap.codes[3];
                } catch (NoSuchFieldError e) {
                    break recruit;
                }

                "".length();

                if (((0xdb ^ 0xb8 ^ (0xeb ^ 0xa1)) & (0x1d ^ 0x35
                        ^ ByteCountProbe.decodeShift949("", (byte) 105, 68).length()
                        ^ -AltStringDecoder.decodeHigh("", (byte) 105, 70).length())) < -StringDecoder5.decodeShift127(
                                "", (byte) 105, 67).length()) {
                }
            }
        }
    }
    
    private static void initCodes() {
        RelOrdinalMap.codes = new int[4];

        RelOrdinalMap.codes[0] = AltStringDecoder.decodeMid("", (byte) 49, 69).length();
        RelOrdinalMap.codes[1] = StringDecoder3.decodeShift127("", (byte) 49, 67).length();
        RelOrdinalMap.codes[2] = StringDecoder6.decodeShift1212("", (byte) 49, 70).length();
        RelOrdinalMap.codes[3] = 0xb9 ^ 0xbd;
    }
    
}
