package com.telnovia.desktop.core.models.view;

/**
 * Model of the working directory views: the directory path and the problem found with it, null
 * once a directory has been accepted.
 */
public class WorkingDirectoryModel implements Model {
    private String path;
    private String problem;

    public WorkingDirectoryModel(String path, String problem) {
        this.path = path;
        this.problem = problem;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changing the path leaves the problem as it was; callers set or clear it with setProblem.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }
}
