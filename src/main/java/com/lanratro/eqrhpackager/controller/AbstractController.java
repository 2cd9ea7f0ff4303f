package com.lanratro.eqrhpackager.controller;

import com.lanratro.eqrhpackager.hmi.EqrHMI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class AbstractController implements PropertyChangeListener {
    
    private ArrayList<EqrHMI> registeredViews = new ArrayList<EqrHMI>();
    private ArrayList<Object> registeredModels = new ArrayList<Object>();
    
    /**
     * Constructor. 
     */
    public AbstractController() {
        this.registeredViews = new ArrayList<EqrHMI>();
    }
    
    /**
     * Method use to add a given model on the MVC.
     *  
     * @param model object to add
     */
    public void addModel(Object model) {
        registeredModels.add(model);
    }
    
    /**
     * method used to remove a given model from the MVC.
     *  
     * @param model object to remove
     */
    public void removeModel(Object model) {
        registeredModels.remove(model);
    }
    
    /**
     * Method use to add a given view into the MVC.
     *  
     * @param view object to add
     */
    public void addView(EqrHMI view) {
        registeredViews.add(view);
    }
    
    /**
     * method used to remove a given view from the MVC.
     *  
     * @param view object to remove
     */
    public void removeView(EqrHMI view) {
        registeredViews.remove(view);
    }
    
    /**
     * generic property change use to notify the controler there is a modification 
     * into the packager interface, and then to notify the views all about it.
     * 
     *  @param evt property which has changed
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every event is forwarded to every registered view, so each view must ignore property
        // names it does not display.
        for (EqrHMI view : registeredViews) {
            view.modelPropertyChange(evt);
        }
    }
    
    /**
     * Generic setter to modify the models data content, based on 
     * the given property name. 
     * 
     * @param propertyName name of the given property to modify into the model
     * @param newValue value to give to the property
     */
    protected void setModelProperty(String propertyName, Object newValue) {
        // Every registered model gets the same call. A model with no matching setter is skipped,
        // so one property name can target any one of several models.
        for (Object model : registeredModels) {
            try {
                // Use reflexion to dynamically modify the models properties
                Method method = model.getClass().getMethod("set" + propertyName, newValue.getClass());
                method.invoke(model, newValue);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
    
    /**
     * Get the model corresponding to given ModelClass.
     *  
     * @param modelClass Name of the corresponding model class (example com.lanratro.eqrhpackager.data.Configuration)
     * @return the model object
     */
    public Object getModel(String modelClass) {
        Object modelToReturn = null;
        // The first model whose class name matches wins. Null is returned when no model matches.
        for (Object model : registeredModels) {
            if (model.getClass().getName().equals(modelClass)) {
                modelToReturn = model;
                break;
            }
        }
        return modelToReturn;
    }
    
}
