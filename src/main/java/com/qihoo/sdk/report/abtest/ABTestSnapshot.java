package com.qihoo.sdk.report.abtest;

/**
 * The device's current tests, read once: the value of a variable comes from the first joined test
 * that defines it, else the caller's default.
 */
public class ABTestSnapshot {
    private final TestInfo[] tests;

    ABTestSnapshot(ABTestService service) {
        TestInfo[] current = service != null ? service.getTests() : null;
        tests = current != null ? current : new TestInfo[0];
    }

    private Object var(String varName) {
        for (TestInfo test : getTests()) {
            if (test.isJoinTest && test.vars != null && test.vars.containsKey(varName)) {
                return test.vars.get(varName);
            }
        }
        return null;
    }

    public boolean getBooleanVar(String varName, boolean defaultValue) {
        Object value = var(varName);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringVar(String varName, String defaultValue) {
        Object value = var(varName);
        return value instanceof String ? (String) value : defaultValue;
    }

    public double getDoubleVar(String varName, double defaultValue) {
        Object value = var(varName);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public TestInfo[] getTests() {
        return tests;
    }

    /** The test whose metrics include the event, or null. */
    public TestInfo getTestByEventName(String eventId) {
        for (TestInfo test : getTests()) {
            if (test.metric != null) {
                for (String metric : test.metric) {
                    if (metric.equals(eventId)) {
                        return test;
                    }
                }
            }
        }
        return null;
    }
}
