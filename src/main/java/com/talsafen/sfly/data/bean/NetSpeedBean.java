/*
 * Nested speed report with a total section and a per-region detail section, every value kept as a
 * string. Both sections and all five regional entries are created eagerly, so the containers are
 * never null on a fresh bean. The string fields themselves start null.
 */
package com.talsafen.sfly.data.bean;

public class NetSpeedBean {

    public TotalEntity total = new TotalEntity();

    public DetailEntity detail = new DetailEntity();

    /**
     * Overall figures: VIP, non-VIP and org speeds, plus the ratio_vip and ratio_novip strings.
     */
    public static class TotalEntity {
        public String ratio_vip;
        public String speed_novip;
        public String speed_vip;
        public String ratio_novip;
        public String speed_org;

        @Override
        public String toString() {
            return "TotalEntity{" +
                    "ratio_vip='" + ratio_vip + '\'' +
                    ", speed_novip='" + speed_novip + '\'' +
                    ", speed_vip='" + speed_vip + '\'' +
                    ", ratio_novip='" + ratio_novip + '\'' +
                    ", speed_org='" + speed_org + '\'' +
                    '}';
        }
    }

    /**
     * The five region classes share one field layout but are separate types, so no code can handle
     * them through a common type.
     */
    public static class DetailEntity {
        public EuEntity eu = new EuEntity();
        public AuEntity au = new AuEntity();
        public JpEntity jp = new JpEntity();
        public BrEntity br = new BrEntity();
        public UsEntity us = new UsEntity();

        public static class EuEntity {
            public String speed_novip;
            public String speed_vip;
            public String speed_org;
        }

        public static class AuEntity {
            public String speed_novip;
            public String speed_vip;
            public String speed_org;
        }

        public static class JpEntity {
            public String speed_novip;
            public String speed_vip;
            public String speed_org;
        }

        public static class BrEntity {
            public String speed_novip;
            public String speed_vip;
            public String speed_org;
        }

        public static class UsEntity {
            public String speed_novip;
            public String speed_vip;
            public String speed_org;
        }
    }
}
