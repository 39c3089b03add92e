/*
 * One action with no arguments and no result, carried out by calling run.
 */
package action;

public interface TaskAction {
    void run();
}
