package com.fenrilor.athana.core.service.ad

/**
 * Banner 광고 크기를 나타내는 데이터 클래스.
 *
 * @property width 광고 너비 (DP 단위). [WIDTH_MAX]일 경우 부모의 너비를 꽉 채웁니다.
 * @property height 광고 높이 (DP 단위).
 */
data class AdSize(val width: Int, val height: Int) {
    companion object {
        /** 부모 컨테이너의 실제 너비를 100% 점유. */
        const val WIDTH_MAX: Int = -1

        /**
         * 부모 폭을 가득 채우는 크기를 생성합니다.
         *
         * @param height 사용하고자 하는 높이 (DP 단위)
         * @return 너비가 [WIDTH_MAX]인 새로운 [AdSize] 객체
         */
        @JvmStatic
        fun fullWidth(height: Int): AdSize {
            // Width -1 marks full width, so fullWidth(50) gives AdSize(-1, 50).
            return AdSize(WIDTH_MAX, height)
        }
    }
}
