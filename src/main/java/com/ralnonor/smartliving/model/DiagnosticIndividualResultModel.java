/*
 * Holds four strings describing one diagnostic test row, each read and written through a plain
 * getter and setter with no checks, so any of them may be null until set.
 */
package com.ralnonor.smartliving.model;

/**
 * One individual result of a diagnostic test: its name, result, unit and reference range.
 */
public class DiagnosticIndividualResultModel {

    private String testName;
    private String testResult;
    private String testUnit;
    /**
     * Kept as a single string; nothing here splits it into lower and upper bounds.
     */
    private String testRefRange;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getTestUnit() {
        return testUnit;
    }

    public void setTestUnit(String testUnit) {
        this.testUnit = testUnit;
    }

    public String getTestRefRange() {
        return testRefRange;
    }

    public void setTestRefRange(String testRefRange) {
        this.testRefRange = testRefRange;
    }
}
