package listener;

/**
 * Hears the position the user picked in a single-choice list.
 */
public interface ChoiceListener {
    void onChoice(int position);
}
