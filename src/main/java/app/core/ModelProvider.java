package app.core;

/** Gives the model of a class from the store, creating and storing it on first use. */
public final class ModelProvider {
    public final ViewModelStore store;
    public final StateViewModelFactory factory;

    public ModelProvider(ViewModelStore store, StateViewModelFactory factory, ModelExtras extras) {
        this.store = store;
        this.factory = factory;
    }

    public final Object get(Class modelClass) {
        String key = modelClass.getName();
        Object model = store.map.get(key);
        if (model == null) {
            model = factory.create(modelClass);
            store.map.put(key, model);
        }
        return model;
    }
}
