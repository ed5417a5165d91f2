package com.syvitia.tsh.bean

/**
 * Selects which page the hybrid view opens to.
 */
enum class TSHType {
    // 开启票据页
    TICKETS,
    // 打开到订单列表
    LIST,
    // 打开到还款页
    REPAYMENT,
    // 直接打开到具体的某个账单的票据页
    TICKET_DETAIL,
}
