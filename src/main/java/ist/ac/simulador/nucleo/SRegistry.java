package ist.ac.simulador.nucleo;

import java.util.LinkedHashMap;

/**
 * Registo dos elementos de um elemento (os portos de um modulo), indexados pelo identificador.
 *
 */
public class SRegistry {
	/**
	 * A LinkedHashMap keeps insertion order, so getConfig lists elements in the order they were
	 * added.
	 */
	private LinkedHashMap fElements = new LinkedHashMap();

	/**
	 * Ids must be unique. A second element with the same id is rejected, and the first one stays
	 * registered.
	 */
	public synchronized void addElement(SElement e) throws SDuplicateElementException {
		if (fElements.containsKey(e.getId())) {
			throw new SDuplicateElementException("Elemento duplicado: " + e.getId());
		}
		fElements.put(e.getId(), e);
	}

	public synchronized void removeElement(String id) throws SUnknownElementException {
		// Removing an id that is not registered is an error, not a silent no-op.
		if (fElements.remove(id) == null) {
			throw new SUnknownElementException("Elemento desconhecido: " + id);
		}
	}

	/**
	 * Devolve o elemento com o identificador dado, ou null se nao existir.
	 */
	public synchronized SElement getElement(String id) {
		return (SElement) fElements.get(id);
	}

	public synchronized int getElementCount() {
		return fElements.size();
	}

	/**
	 * Devolve uma copia da lista de elementos, que o chamador pode ordenar.
	 */
	public synchronized Object[] getConfig() {
		return fElements.values().toArray();
	}
}
