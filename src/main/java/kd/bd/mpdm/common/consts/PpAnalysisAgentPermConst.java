package kd.bd.mpdm.common.consts;

/**
 * PpAnalysisAgent PermissionItem Constants
 */
public final class PpAnalysisAgentPermConst {

    /** 实体编码 */
    public static final String ENTITY_NUMBER = "pom_ppanalysisagent";

    // ==================== Agent-Level Permission Items ====================

    /** 生产月报表权限标识符 */
    public static final String PERM_PRODUCTION_MONTHLY_REPORT = "production-report-production";

    /** 单日单订单生产进度表权限标识符 */
    public static final String PERM_SINGLE_ORDER_PROGRESS = "production-report-order";

    /** 生产日报表权限标识符 */
    public static final String PERM_PRODUCTION_DAILY_REPORT = "production-report-daily";

    // ==================== Function-Level Permission Items ====================

    /** 交期异常定位权限标识符 */
    public static final String PERM_DELAY_EXCEPTION_LOCATE = "delay-exception-locate";

    /** 交期完成度监控-查询权限标识符 */
    public static final String PERM_DELAY_COMPLETE_MONITOR_QUERY = "delay-complete-monitor-query";

    /** 交期完成度监控-通知权限标识符 */
    public static final String PERM_DELAY_COMPLETE_MONITOR_NOTIFY = "delay-complete-monitor-notify";

    /** 交期自动监控权限标识符 */
    public static final String PERM_DELAY_AUTO_MONITOR = "delay-auto-monitor";

    /** 私有构造器 */
    private PpAnalysisAgentPermConst() {
    }
}
