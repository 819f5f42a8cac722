/*
 * Writes the body of one proxy method: it loads the delegate field, pushes each argument from its
 * slot, calls the same method on the interface and returns the result. Every setter must be called
 * before visitEnd, which reads them all. An interface method has no code, so visitEnd emits the
 * whole body, while annotations from the source method pass through to the wrapped visitor.
 */
package com.dortanex.communication.webservices.publishing.proxy.impl;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class DelegatingMethodAdaptor extends MethodAdapter implements Opcodes
{

    private String generatedProxyTypeName;
    private String implementedInterfaceName;
    private String delegateFieldName;
    private String methodName;
    private String methodDescription;

    public DelegatingMethodAdaptor(MethodVisitor methodVisitor)
    {
        super(methodVisitor);
    }

    public void visitEnd()
    {

        mv.visitCode();

        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitVarInsn(ALOAD, 0);

        // Pushes this.delegate as the receiver for the INVOKEINTERFACE below.
        mv.visitFieldInsn(GETFIELD, getGeneratedProxyTypeName(), delegateFieldName, getObjTypeRef(getImplementedInterfaceName()));

        // Slot 0 holds this, so arguments start at 1. A long or double takes two slots.
        int argLoadIndex = 1;
        for (Type argType : Type.getArgumentTypes(getMethodDescription()))
        {
            mv.visitVarInsn(getLoadInstruction(argType), argLoadIndex);
            argLoadIndex += argType.getSize();
        }

        mv.visitMethodInsn(INVOKEINTERFACE, getImplementedInterfaceName(), getMethodName(), getMethodDescription());
        // Void methods end with RETURN; others take the typed return from Type.getOpcode, e.g.
        // IRETURN for int, LRETURN for long and ARETURN for objects and arrays.
        mv.visitInsn(getMethodDescription().endsWith("V") ? Opcodes.RETURN : Type.getReturnType(getMethodDescription()).getOpcode(Opcodes.IRETURN));

        Label l1 = new Label();
        mv.visitLabel(l1);
        mv.visitLocalVariable("this", getObjTypeRef(getGeneratedProxyTypeName()), null, l0, l1, 0);

        int argDeclareIndex = 1;
        for (Type argType : Type.getArgumentTypes(getMethodDescription()))
        {
            // Names follow slot indexes, so a first long parameter is p1 and the next one is p3.
            mv.visitLocalVariable("p" + argDeclareIndex, argType.getDescriptor(), null, l0, l1, argDeclareIndex);
            argDeclareIndex += argType.getSize();
        }

        // argDeclareIndex ends as the total count of local slots; under the factory's
        // COMPUTE_FRAMES writer, both maxima are recomputed anyway.
        mv.visitMaxs(argDeclareIndex, argDeclareIndex);
        mv.visitEnd();
    }

    private int getLoadInstruction(Type argType)
    {
        switch (argType.getSort())
        {
            case Type.DOUBLE:
                return Opcodes.DLOAD;
            case Type.FLOAT:
                return Opcodes.FLOAD;
            case Type.LONG:
                return Opcodes.LLOAD;
            case Type.ARRAY:
            case Type.OBJECT:
                return Opcodes.ALOAD;
            // boolean, byte, char, short and int are all held as int by the JVM, so ILOAD covers
            // them.
            default:
                return Opcodes.ILOAD;
        }
    }

    String getObjTypeRef(String objTypeName)
    {
        return "L" + objTypeName + ";";
    }

    public void setContainingClassType(String generatedProxyTypeName)
    {
        this.generatedProxyTypeName = generatedProxyTypeName;
    }

    public void setDelegateInterfaceType(String implementedInterfaceName)
    {
        this.implementedInterfaceName = implementedInterfaceName;
    }

    public void setDelegateFieldName(String delegateFieldName)
    {
        this.delegateFieldName = delegateFieldName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public void setMethodDescription(String methodDescription)
    {
        this.methodDescription = methodDescription;
    }

    public String getGeneratedProxyTypeName()
    {
        return generatedProxyTypeName;
    }

    public String getImplementedInterfaceName()
    {
        return implementedInterfaceName;
    }

    public String getDelegateFieldName()
    {
        return delegateFieldName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public String getMethodDescription()
    {
        return methodDescription;
    }
}
