package unnamed;

/**
 * Classe-base para uma tarefa a ser executada.
 */
public abstract class Task {


	/**
	 * Implementations may throw any exception to the caller.
	 */
	public abstract void run() throws Exception;
}
