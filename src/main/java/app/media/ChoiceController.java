package app.media;

/**
 * The controller that ChoiceRunnable keeps.
 */
final class ChoiceController {
}
